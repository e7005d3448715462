// Stand-in for the Play Games input mapping library's
// com.google.android.libraries.play.games.inputmapping.Input.
package com.google.android.libraries.play.games.inputmapping;

import android.app.Activity;

public final class Input {
    private static final InputMappingClient client = new InputMappingClient();

    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Activity activity) {
        return client;
    }
}
