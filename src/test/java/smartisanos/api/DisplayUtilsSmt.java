package smartisanos.api;

/** Test stand-in for the Smartisan system API that CutoutSmartisan asks: this device has a notch (feature 1). */
public final class DisplayUtilsSmt {
    private DisplayUtilsSmt() {
    }

    public static boolean isFeatureSupport(int feature) {
        return feature == 1;
    }
}
