package com.bellefen.fcsdk.sdk;

import android.view.Gravity;

/**
 * Where the store's floating menu bar docks, as the Gravity the store places it with.
 */
public enum MenuBarPosition {
    TOP_LEFT(Gravity.TOP | Gravity.LEFT);

    private final int position;

    MenuBarPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
