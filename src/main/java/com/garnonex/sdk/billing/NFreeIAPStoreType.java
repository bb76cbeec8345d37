package com.garnonex.sdk.billing;

public enum NFreeIAPStoreType {
    AppgleGameCenter(0),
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

        return AppgleGameCenter;
    }

    public int get() {
        return this.mValue;
    }
}
