// Stand-in for the Play Games input mapping library's datamodel.InputMap: all groups and the
// mouse settings.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputMap {
    final List<InputGroup> groups;
    final MouseSettings mouseSettings;

    private InputMap(List<InputGroup> groups, MouseSettings mouseSettings) {
        this.groups = groups;
        this.mouseSettings = mouseSettings;
    }

    public static InputMap create(List<InputGroup> groups, MouseSettings mouseSettings) {
        return new InputMap(groups, mouseSettings);
    }
}
