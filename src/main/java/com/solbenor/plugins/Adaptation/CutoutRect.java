package com.solbenor.plugins.Adaptation;

/**
 * A cutout in pixels from each edge. isCutout is 1 when the screen has one, else 0 with all
 * insets 0.
 */
public class CutoutRect {
    public int isCutout;
    public int top;
    public int bottom;
    public int left;
    public int right;
}
