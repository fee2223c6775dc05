/*
 * Stand-in for the Facebook SDK's SharePhoto: one photo to share, given by its Uri.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    private final Uri mImageUrl;

    private SharePhoto(Builder builder) {
        mImageUrl = builder.mImageUrl;
    }

    public Uri getImageUrl() {
        return mImageUrl;
    }

    public static final class Builder {
        private Uri mImageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
