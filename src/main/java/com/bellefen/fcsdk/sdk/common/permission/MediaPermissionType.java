package com.bellefen.fcsdk.sdk.common.permission;

/**
 * The kind of media a read-storage permission is asked for (one READ_MEDIA_* permission each from
 * API 33).
 */
public enum MediaPermissionType {
    IMAGES,
    AUDIO,
    VIDEO
}
