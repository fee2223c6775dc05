package com.garvitia.android.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

import java.io.File;

import custom.AlertActivity;

/**
 * Shares one image file to Facebook as a photo share. It has no screen of its own: init() opens the
 * Facebook share dialog, or shows a message when the file is missing or Facebook cannot share.
 */
public class FacebookSharedController {
    private final String TAG = "Indo.FSC";
    private Activity mActivity;
    private String mFilename;

    public FacebookSharedController(Activity activity) {
        this.mActivity = activity;
    }

    /** An absolute path. */
    public void setFilename(String filename) {
        this.mFilename = filename;
    }

    public void init() {
        File file = mFilename == null ? null : new File(mFilename);
        if (file == null || !file.isFile()) {
            ILog.d(TAG, "no file to share: " + mFilename);
            AlertActivity.startActivity(mActivity, mActivity.getString(R.string.social_share_file_missing_cn));
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(file)).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        try {
            new ShareDialog(mActivity).show(content);
        } catch (ActivityNotFoundException e) {
            ILog.d(TAG, "no Facebook share screen: " + e.getMessage());
            AlertActivity.startActivity(mActivity, mActivity.getString(R.string.social_share_unavailable_cn));
        }
    }
}
