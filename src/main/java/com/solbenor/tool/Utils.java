package com.solbenor.tool;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * The newest image of the gallery, for sharing.
 */
public class Utils {

    /**
     * The newest image by date added, or null when there is none or the gallery cannot be read.
     */
    public static Uri getLatestImageUri(Activity activity) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = activity.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                null, null, MediaStore.Images.Media.DATE_ADDED + " desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(images, cursor.getLong(0));
            }
        } catch (SecurityException e) {
            // no permission to read the gallery
        }
        return null;
    }

    /**
     * The image at uri, or null when it is not an image.
     */
    public static Bitmap getBitmapFromUri(Activity activity, Uri uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The newest image of the gallery, or null when there is none.
     */
    public static Bitmap getLatestBitmap(Activity activity) throws IOException {
        Uri uri = getLatestImageUri(activity);
        return uri == null ? null : getBitmapFromUri(activity, uri);
    }
}
