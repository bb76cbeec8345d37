/*
 * Numbers each store type for the StoreType field sent to the API server. FromInteger maps a
 * number back to its constant and falls back to AppleGameCenter for unknown values.
 */
package com.garnonex.sdk.billing;

public enum NFreeIAPStoreType {
    AppleGameCenter(0),
    GooglePlay(1),
    Max(2);

    private int mValue;

    private NFreeIAPStoreType(int value) {
        this.mValue = value;
    }

    public static NFreeIAPStoreType FromInteger(int x) {
        NFreeIAPStoreType[] arr = NFreeIAPStoreType.values();
        for (NFreeIAPStoreType item : arr) {
            if (item.get() == x) {
                return item;
            }
        }

        return AppleGameCenter;
    }

    public int get() {
        return this.mValue;
    }
}
