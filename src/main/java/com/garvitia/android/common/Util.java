/*
 * Static helpers shared by the SDK screens: runtime permission checks and requests through the
 * support library, turning an HTTP status and body into either null or a message for the player,
 * and caching bitmaps in the app-private imageDir directory. getFileNameFromUrl gives the name
 * under which saveToInternalStorage writes an image and loadImageFromStorage reads it back, so
 * both must be given names made the same way.
 */
package com.garvitia.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

public class Util {
    private static final String TAG = "Indo.Util";

    /**
     * Player-facing texts returned by validateResponse; they are fixed Chinese strings rather than
     * resources, so they do not follow the device locale.
     */
    private static final String str_network_failed_cn = "网络连接失败，请检查网络后重试";
    private static final String str_server_error_cn = "服务器繁忙，请稍后再试";
    private static final String str_empty_response_cn = "服务器无响应，请稍后再试";

    /**
     * Name passed to getDir, which creates the private directory on first use; both image methods
     * work only inside it.
     */
    private static final String IMAGE_DIR = "imageDir";

    public static boolean isPermissionGranted(Activity aActivity, String aPermission) {
        return ContextCompat.checkSelfPermission(aActivity, aPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both storage permissions go in one request; the answer reaches the activity's
     * onRequestPermissionsResult with aRequestCode.
     */
    public static void askingForStoragePermissions(Activity aActivity, int aRequestCode) {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        askingForPermissions(aActivity, permissions, aRequestCode);
    }

    public static void askingForPermissions(Activity aActivity, String[] aPermissions, int aRequestCode) {
        ActivityCompat.requestPermissions(aActivity, aPermissions, aRequestCode);
    }

    /**
     * null when the answer can be parsed: a 2xx status with a non-empty body. Otherwise the
     * message to show the player. Status 0 is how RequestFactory reports a network failure.
     */
    public static String validateResponse(Activity aActivity, int aStatusCode, byte[] aResponse) {
        // Any status of 0 or below counts as a network failure, so negative codes get the same
        // message as 0.
        if (aStatusCode <= 0) {
            return str_network_failed_cn;
        }
        // For example 404 gives the busy message followed by " (404)"; 200 to 299 fall through to
        // the body check.
        if (aStatusCode < 200 || aStatusCode > 299) {
            return str_server_error_cn + " (" + aStatusCode + ")";
        }
        // Even a 2xx such as 204 fails here when the body is null or empty.
        if (aResponse == null || aResponse.length == 0) {
            return str_empty_response_cn;
        }
        return null;
    }

    /** The cache file name of an image URL: its last path segment, without query or fragment. */
    public static String getFileNameFromUrl(String aUrl) {
        if (aUrl == null) {
            return "";
        }
        String name = aUrl;
        // The query is cut before the fragment: "a/b/icon 1.png?v=2#top" becomes "a/b/icon 1.png".
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        // With no slash lastIndexOf is -1 and the whole string stays; a trailing slash leaves an
        // empty name, which both image methods reject with null.
        name = name.substring(name.lastIndexOf('/') + 1);
        // Every character outside the set becomes an underscore, so the example ends as
        // "icon_1.png".
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The bitmap cached under aFilename, or null when there is none. */
    public static Bitmap loadImageFromStorage(Activity aActivity, String aFilename) {
        if (aActivity == null || aFilename == null || aFilename.isEmpty()) {
            return null;
        }
        try {
            // decodeFile gives null for a file it cannot decode; an exception is logged and also
            // gives null.
            File file = new File(aActivity.getDir(IMAGE_DIR, Context.MODE_PRIVATE), aFilename);
            if (!file.isFile()) {
                return null;
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            ILog.d(TAG, "loadImageFromStorage " + e);
            return null;
        }
    }

    /** Caches aBitmap as PNG under aFilename; returns the file path, or null if nothing was written. */
    public static String saveToInternalStorage(Activity aActivity, String aFilename, Bitmap aBitmap) {
        if (aActivity == null || aBitmap == null || aFilename == null || aFilename.isEmpty()) {
            return null;
        }
        File file = new File(aActivity.getDir(IMAGE_DIR, Context.MODE_PRIVATE), aFilename);
        FileOutputStream out = null;
        try {
            // FileOutputStream replaces any earlier file of that name; PNG is lossless, so the
            // quality 100 has no effect.
            out = new FileOutputStream(file);
            aBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The path is returned before the finally block runs, and the stream is still closed;
            // an error while closing is dropped.
            return file.getAbsolutePath();
        } catch (Exception e) {
            ILog.d(TAG, "saveToInternalStorage " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
