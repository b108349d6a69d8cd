/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.uinfo.constant;

/** A user's gender; the number is what the page sends and reads. */
public enum GenderEnum {
    UNKNOWN(0), MALE(1), FEMALE(2);

    private final Integer value;

    GenderEnum(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /** The gender with this number, or null. */
    public static GenderEnum of(int value) {
        for (GenderEnum g : values()) {
            if (g.value == value) {
                return g;
            }
        }
        return null;
    }
}
