package com.bellefen.fcsdk.sdk.common;

/**
 * Higher numbers are more verbose, from ERROR 0 to DEBUG 3.
 */
public enum FCLogLevel {
    ERROR(0),
    WARNING(1),
    INFO(2),
    DEBUG(3);

    private final int id;

    FCLogLevel(final int id) {
        this.id = id;
    }

    public int getInt() {
        return id;
    }

    /**
     * Returns null for any id outside 0 to 3, so callers must check.
     */
    public static FCLogLevel getLevel(final int id) {
        FCLogLevel[] types = FCLogLevel.values();
        for (final FCLogLevel type : types) {
            if (type.getInt() == id) {
                return type;
            }
        }

        return null;
    }
}
