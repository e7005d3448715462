package com.solbenor.tool;

/**
 * The contents of assets/PkgInfo.json, handed to the Unity side by PlatformTool.GetPkgInfo. No
 * Android code reads a field of it, so none is declared here; the Unity side names them.
 */
public class PkgInfo {
}
