// Stand-in for the Facebook Android SDK's SharePhoto (not available here): a bitmap to share, with
// its caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        caption = builder.caption;
    }

    /** Describes the photo to the share screen. */
    @Override
    public String toString() {
        String size = bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
        return "SharePhoto{bitmap=" + size + ", caption=" + caption + "}";
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        /** Copies the bitmap and caption of the given photo; null leaves the builder as it is. */
        public Builder readFrom(SharePhoto photo) {
            if (photo != null) {
                bitmap = photo.bitmap;
                caption = photo.caption;
            }
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
