// Stand-in for the Play Games input mapping library's datamodel.MouseSettings.
package com.google.android.libraries.play.games.inputmapping.datamodel;

public final class MouseSettings {
    final boolean allowMouseSensitivityAdjustment;
    final boolean invertMouseMovement;

    private MouseSettings(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        this.allowMouseSensitivityAdjustment = allowMouseSensitivityAdjustment;
        this.invertMouseMovement = invertMouseMovement;
    }

    public static MouseSettings create(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        return new MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement);
    }
}
