/*
 * Checks CommonCapabilities and FCResources against the config and resources packaged with the
 * app. Config values are read after init, and the region and environment rules are called directly
 * through reflection on their private one-string methods. Resource lookups by name are checked for
 * both hits and misses, including downloaded strings that override packaged ones for the device's
 * language. ResourcesTool is shared state, so the last test clears it again.
 */
package com.bellefen.fcsdk.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellefen.fcsdk.sdk.common.domain.model.StringResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.ResourcesTool;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shipped config in assets, what is derived from its server address, and the resource lookup
 * by name in the app package.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonCapabilitiesTest {

    @Test
    public void initReadsTheShippedConfig() throws Exception {
        // A process-wide singleton, so init here also changes what other tests in the same run
        // see.
        CommonCapabilities caps = CommonCapabilities.getInstance();
        caps.init(RuntimeEnvironment.getApplication());
        assertEquals("https://lcx-prod-gateway.platform.example.cn", caps.getFCServerDomain());
        assertEquals("DSTORE", caps.getStoreType());
        assertEquals("g23002013", caps.getProductId());
        assertTrue(caps.isAutoRecovery());
        assertTrue(caps.isRegionCN());
        assertEquals("prod", caps.getFcEnv());

        // The debug environment takes effect only while debug mode is on; switching debug mode off
        // brings back the environment derived from the config.
        caps.setDebugMode(true);
        caps.setDebugEnv("sandbox");
        assertEquals("sandbox", caps.getFcEnv());
        caps.setDebugMode(false);
        assertEquals("prod", caps.getFcEnv());
    }

    @Test
    public void regionAndEnvironmentComeFromTheServerDomain() throws Exception {
        assertEquals("cn", derive("getRegion", "https://lcx-sandbox-api.platform.cn"));
        assertEquals("sandbox", derive("getFcEnv", "https://lcx-sandbox-api.platform.cn"));
        assertEquals("staging", derive("getFcEnv", "https://staging-api.platform.com"));
        assertEquals("prod", derive("getFcEnv", "https://api.platform.com"));
    }

    /**
     * Looks up the private method named by rule that takes one String, then calls it on the
     * singleton with the given domain.
     */
    private static String derive(String rule, String domain) throws Exception {
        Method method = CommonCapabilities.class.getDeclaredMethod(rule, String.class);
        method.setAccessible(true);
        return (String) method.invoke(CommonCapabilities.getInstance(), domain);
    }

    @Test
    public void resourcesAreFoundByNameAndMissingNamesGiveNothing() {
        FCResources res = FCResources.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(res.getLayoutId("fcsdk_alert_dialog") != 0);
        assertEquals("Permission request", res.getString("fcsdk_permission_title_default_text"));
        // The second argument is substituted into the string, so the result begins with "App ".
        assertEquals("App reads images from this device.", res.getString("fcsdk_permission_info_read_media_image", "App "));
        // A missing id gives the sentinel FCResources.ID_NULL, while the string and layout lookups
        // give null.
        assertEquals(FCResources.ID_NULL, res.getId("no_such_view"));
        assertNull(res.getString("no_such_string"));
        assertNull(res.getLayout("no_such_layout"));
    }

    @Test
    public void downloadedStringsWinForTheCurrentLanguageOnly() {
        FCResources res = FCResources.getInstance(RuntimeEnvironment.getApplication());
        // Downloaded strings are keyed by this lowercased language code; any other code is
        // ignored.
        String lang = AppUtil.getLanguage().toLowerCase();
        try {
            ResourcesTool.getInstance().setStringResources(new StringResources(lang,
                    Collections.singletonMap("fcsdk_permission_title_default_text", "Updated")));
            assertEquals("Updated", res.getString("fcsdk_permission_title_default_text"));
            // Strings for another language ("xx") do not override anything, so the packaged text
            // comes back.
            ResourcesTool.getInstance().setStringResources(new StringResources("xx",
                    Collections.singletonMap("fcsdk_permission_title_default_text", "Other")));
            assertEquals("Permission request", res.getString("fcsdk_permission_title_default_text"));
        } finally {
            // Cleared in finally so that a failed assertion cannot leave overrides behind for
            // later tests.
            ResourcesTool.getInstance().setStringResources(null);
        }
        // With the downloaded strings cleared, lookups fall back to the packaged resources.
        assertNotNull(res.getString("fcsdk_common_ks"));
    }
}
