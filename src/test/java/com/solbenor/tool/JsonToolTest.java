/*
 * Checks that JsonTool writes points and string lists as the JSON Unity parses, and that null,
 * empty or truncated input reads as null rather than an exception.
 */
package com.solbenor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import org.junit.Test;

import java.util.Arrays;

public class JsonToolTest {

    @Test
    public void writesPointsAndListsAsUnityReadsThem() {
        assertEquals("{\"x\":2400,\"y\":1080}", JsonTool.toStr(new Point(2400, 1080)));
        assertEquals("[\"/sdcard/Screenshots/a.png\",\"1080\",\"2400\"]",
                JsonTool.toStr(Arrays.asList("/sdcard/Screenshots/a.png", "1080", "2400")));
    }

    @Test
    public void missingOrBrokenTextReadsAsNull() {
        assertNull(JsonTool.toObj(null, PkgInfo.class));
        assertNull(JsonTool.toObj("", PkgInfo.class));
        // A truncated object fails to parse and still yields null.
        assertNull(JsonTool.toObj("{\"a\":", PkgInfo.class));
    }
}
