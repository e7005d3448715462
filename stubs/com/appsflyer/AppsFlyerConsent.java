// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerConsent: a GDPR user's consent.
package com.appsflyer;

public final class AppsFlyerConsent {
    final boolean dataUsage;
    final boolean adsPersonalization;

    private AppsFlyerConsent(boolean dataUsage, boolean adsPersonalization) {
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }
}
