// Stand-in for the Play Games input mapping library's datamodel.InputGroup: a named list of actions.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputGroup {
    final String name;
    final List<InputAction> actions;

    private InputGroup(String name, List<InputAction> actions) {
        this.name = name;
        this.actions = actions;
    }

    public static InputGroup create(String name, List<InputAction> actions) {
        return new InputGroup(name, actions);
    }
}
