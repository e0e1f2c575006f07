/*
 * Stand-in for the Android Image Cropper library (not served by any registry): the builder starts
 * CropImageActivity, which writes a centred crop of the picked image at the asked aspect ratio and
 * size, and getActivityResult reads its answer. Only the members the app calls.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        // A null intent gives a result that holds an error here, whereas the library returns null.
        if (data == null) return new ActivityResult(null, new Exception("no crop result"));
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        /**
         * This setter, like the flipping, auto-zoom, maximum-size and minimum-size ones, ignores
         * its argument, while the library passes it on to its crop screen.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allow) {
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            intent.putExtra("fix", fix);
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            intent.putExtra("ax", x);
            intent.putExtra("ay", y);
            return this;
        }

        public ActivityBuilder setMaxCropResultSize(int w, int h) {
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int w, int h) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int w, int h) {
            intent.putExtra("rw", w);
            intent.putExtra("rh", h);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
