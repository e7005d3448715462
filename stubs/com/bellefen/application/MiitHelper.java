// Stand-in for the OAID helper com.bellefen.application.MiitHelper, which wraps the MSA OAID
// library (not on Maven Central). The SDK calls onCertUpdated after it downloads a new OAID
// certificate; with no OAID library here there is nothing to reload.
package com.bellefen.application;

public final class MiitHelper {
    private MiitHelper() {
    }

    public static void onCertUpdated() {
    }
}
