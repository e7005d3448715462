/*
 * Null-safe emptiness check for strings; a string of spaces counts as not empty.
 */
package com.solbenor.tool;

public class Str {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
