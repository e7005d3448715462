/*
 * Round-trips values through JsonUtil and AESUtil. The JSON checks cover an object with a
 * BigDecimal field, a generic list and a generic map, and show that malformed input yields null.
 * The AES check needs CommonCapabilities initialised, because the one-argument forms of encrypt
 * and decrypt use the SDK's key.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.bellefen.fcsdk.sdk.WalletBalance;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needs Robolectric because CommonCapabilities.init reads the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonAndAesTest {

    @Test
    public void objectsListsAndMapsSurviveAJsonRoundTrip() throws Exception {
        WalletBalance balance = new WalletBalance();
        balance.setCurrencyCode("USD");
        balance.setPaidAmount(new BigDecimal("1.99"));
        WalletBalance back = JsonUtil.toObject(JsonUtil.toJSONString(balance), WalletBalance.class);
        assertEquals("USD", back.getCurrencyCode());
        // BigDecimal.equals also compares scale, so this passes only if 1.99 comes back with two
        // decimal places.
        assertEquals(new BigDecimal("1.99"), back.getPaidAmount());
        assertEquals("USD", JsonUtil.toJSONObject(balance).getString("currencyCode"));

        // The anonymous TypeToken subclass keeps the generic element type, which a plain Class
        // object cannot carry.
        List<String> list = JsonUtil.toList("[\"a\",\"b\"]", new TypeToken<List<String>>() {});
        assertEquals(Arrays.asList("a", "b"), list);
        Map<String, String> map = JsonUtil.toMap("{\"k\":\"v\"}", new TypeToken<Map<String, String>>() {});
        assertEquals("v", map.get("k"));

        // Malformed JSON gives null from toObject and toMap instead of an exception.
        assertNull(JsonUtil.toObject("{not json", WalletBalance.class));
        assertNull(JsonUtil.toMap("[1,", new TypeToken<Map<String, String>>() {}));
    }

    @Test
    public void aesRoundTripsWithTheSdkKeyAndRefusesAWrongKey() throws Exception {
        CommonCapabilities.getInstance().init(RuntimeEnvironment.getApplication());
        // Includes non-ASCII characters so the round trip covers multibyte text.
        String secret = "sso-token-\u4e2d\u6587-42";
        String encrypted = AESUtil.encrypt(secret);
        assertNotEquals(secret, encrypted);
        assertEquals(secret, AESUtil.decrypt(encrypted));
        // A wrong key may throw or may decrypt to garbage; both outcomes count, as long as the
        // secret does not come back.
        String withWrongKey;
        try {
            withWrongKey = AESUtil.decrypt(encrypted, "0123456789abcdef", "fedcba9876543210");
        } catch (Exception e) {
            withWrongKey = null;
        }
        assertNotEquals(secret, withWrongKey);
    }
}
