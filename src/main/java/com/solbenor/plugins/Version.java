package com.solbenor.plugins;

import com.solbenor.tool.JsonTool;

/**
 * One entry of version.json (the APK's own) or of the server's versions.json; type 2 means an
 * APK update.
 */
public class Version {
    public int type;
    public String fileUrl;
    public int version;
    public long size;
    public String md5;

    public int getVersionCode() {
        return version;
    }

    /** The JSON form, as saved to localVersion.dat. */
    @Override
    public String toString() {
        return JsonTool.toStr(this);
    }
}
