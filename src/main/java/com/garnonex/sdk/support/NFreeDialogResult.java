/*
 * Lists the outcomes passed to dialog callbacks, each with a numeric code and a name. FromInteger
 * maps a code back and falls back to None, so 1 gives Negative and 7 gives None.
 */
package com.garnonex.sdk.support;

public enum NFreeDialogResult {
	Positive(0, "Positive"), 
	Negative(1, "Negative"), 
	None(2, "None");

	private int 				value;
	private String 				name;

	private NFreeDialogResult(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public int getValue() {
		return this.value;
	}

	public static NFreeDialogResult FromInteger(int state) {
		for (NFreeDialogResult value : NFreeDialogResult.values()) {
			if (value.getValue() == state) {
				return value;
			}
		}

		return NFreeDialogResult.None;
	}
}
