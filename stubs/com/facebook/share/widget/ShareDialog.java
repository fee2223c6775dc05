/*
 * Stand-in for the Facebook SDK's ShareDialog (a social service, not rebuilt). show(content) starts
 * an Intent with action ACTION_SHARE carrying the photos' Uris as the ArrayList<Uri> extra
 * EXTRA_PHOTO_URIS (in content order), for whatever screen answers that action. No app on a device
 * answers it, so there startActivity throws ActivityNotFoundException; under a test the started
 * Intent can be read back from the activity.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.action.STANDIN_SHARE";
    public static final String EXTRA_PHOTO_URIS = "com.facebook.share.extra.PHOTO_URIS";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void show(SharePhotoContent content) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            uris.add(photo.getImageUrl());
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putParcelableArrayListExtra(EXTRA_PHOTO_URIS, uris);
        mActivity.startActivity(intent);
    }
}
