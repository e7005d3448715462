package com.obtarel.lcx.sdk.common;

/**
 * Higher numbers are more verbose, from ERROR 0 to DEBUG 3.
 */
public enum LCXLogLevel {
    ERROR(0),
    WARNING(1),
    INFO(2),
    DEBUG(3);

    private final int id;

    LCXLogLevel(final int id) {
        this.id = id;
    }

    public int getInt() {
        return id;
    }

    /**
     * Returns null for any id outside 0 to 3, so callers must check.
     */
    public static LCXLogLevel getLevel(final int id) {
        LCXLogLevel[] types = LCXLogLevel.values();
        for (final LCXLogLevel type : types) {
            if (type.getInt() == id) {
                return type;
            }
        }

        return null;
    }
}
