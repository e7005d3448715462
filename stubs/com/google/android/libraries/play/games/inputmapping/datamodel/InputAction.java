// Stand-in for the Play Games input mapping library's datamodel.InputAction: a labelled key action.
package com.google.android.libraries.play.games.inputmapping.datamodel;

public final class InputAction {
    final String label;
    final long id;
    final InputControls controls;

    private InputAction(String label, long id, InputControls controls) {
        this.label = label;
        this.id = id;
        this.controls = controls;
    }

    public static InputAction create(String label, long id, InputControls controls) {
        return new InputAction(label, id, controls);
    }
}
