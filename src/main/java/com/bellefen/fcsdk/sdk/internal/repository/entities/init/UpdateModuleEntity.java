package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

/**
 * Update module of the module config: where the new package is, its checksum and whether the
 * update may be skipped. urlType 1 is a store page, anything else a direct download.
 */
public class UpdateModuleEntity {
    private int urlType;
    private boolean canSkip;
    private String downloadUrl;
    private String md5;
    private String description;

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
