// Stand-in for the image cropper's CropImage (com.theartofdev.edmodo.cropper, not served here), with its
// ActivityBuilder and ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts CropImageActivity on a picture and reads back its result. The activity has no crop UI:
 * it crops the centred part of the picture of the requested aspect ratio (the whole picture when
 * no ratio is set) and returns it at once.
 */
public final class CropImage {
    /** Request code of the crop activity. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
    static final String EXTRA_TITLE = "com.theartofdev.edmodo.cropper.TITLE";
    static final String EXTRA_RESULT = "com.theartofdev.edmodo.cropper.RESULT";

    private CropImage() {
    }

    /** A builder for cropping the picture at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result the crop activity returned; null for null data. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT);
        // Only the cropped Uri is carried here, unlike the library's result, which also holds the
        // original Uri, the error, the crop points and the rotation.
        return new ActivityResult(uri);
    }

    /** The options of a crop and its start. */
    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX = 0;
        private int aspectY = 0;
        private CharSequence title;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        // The stand-in has no crop window and crops a rectangle, so guidelines, flipping, rotation,
        // the menu icon, auto-zoom and the crop shape have nothing to act on.

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonIcon(int drawableRes) {
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        /** The crop keeps this ratio of width to height. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            // A zero or negative side is accepted here and makes the activity keep the whole
            // picture, unlike the library, whose option check rejects such a ratio.
            this.aspectX = aspectRatioX;
            this.aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Opens the crop activity for a result with request code 203. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_TITLE, title);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The result of the crop activity. */
    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri) {
            super(uri);
        }
    }
}
