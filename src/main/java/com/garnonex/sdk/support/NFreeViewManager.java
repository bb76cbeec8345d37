/*
 * Declares the callback a caller implements to learn when a shown view opens, closes, grants a
 * reward or fails.
 */
package com.garnonex.sdk.support;

public class NFreeViewManager
{
	public static interface DelegateShowListener
	{
		public abstract void OnOpened();
		public abstract void OnClosed();
		public abstract void OnRewarded();
		public abstract void OnFailed();
	}
}
