/*
 * Calls the static validators of FCStoreUtils directly, without Android, with paired accepted and
 * rejected samples. The samples cover phone numbers by area code, email shape, password length and
 * character mix, and six-digit verification codes.
 */
package com.bellefen.store.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input rules of the login and account screens.
 */
public class FCStoreUtilsTest {

    @Test
    public void phoneNumbersFollowTheRuleOfTheirArea() {
        assertTrue(FCStoreUtils.validatePhoneNumber(86, "13812345678"));
        // Changing only the leading digit from 1 to 2 makes an eleven-digit mainland number fail.
        assertFalse(FCStoreUtils.validatePhoneNumber(86, "23812345678"));
        assertTrue(FCStoreUtils.validatePhoneNumber(886, "0912345678"));
        assertTrue(FCStoreUtils.validatePhoneNumber(852, "51234567"));
        assertTrue(FCStoreUtils.validatePhoneNumber(853, "61234567"));
        // The same eight digits pass for 852 but fail for 853, so each area applies its own
        // leading-digit rule.
        assertFalse(FCStoreUtils.validatePhoneNumber(853, "51234567"));
        // Area 44 rejects this number.
        assertFalse(FCStoreUtils.validatePhoneNumber(44, "7123456789"));
        // without an area code any area will do; "Ap" leaves mainland China out
        assertTrue(FCStoreUtils.validatePhoneNumber("0912345678"));
        // The number that passed for 86 above fails the Ap variant.
        assertFalse(FCStoreUtils.validatePhoneNumberAp(86, "13812345678"));
    }

    @Test
    public void emailPasswordAndCodeRules() {
        assertTrue(FCStoreUtils.isEmail("player@example.com"));
        assertFalse(FCStoreUtils.isEmail("player@example"));
        assertTrue(FCStoreUtils.isPwdValid("abc12345"));
        assertFalse(FCStoreUtils.isPwdValid("abcdefgh"));
        assertFalse(FCStoreUtils.isPwdValid("ab1"));
        // Passwords need both letters and digits, more than three characters and no space: all
        // letters, "ab1" and an embedded space each fail.
        assertFalse(FCStoreUtils.isPwdValid("abc 12345"));
        assertTrue(FCStoreUtils.isValidVerifyCode("123456"));
        assertFalse(FCStoreUtils.isValidVerifyCode("12345a"));
    }
}
