// Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo.cropper, not served here):
// only its option enums and its CropResult, which the code uses.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/** The crop options and the crop result. There is no crop view in this stand-in. */
public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop window shows guidelines. */
    public enum Guidelines {
        /**
         * The library also has ON_TOUCH and ON.
         */
        OFF
    }

    /** The shape of the cropped picture. */
    public enum CropShape {
        /**
         * The library also has OVAL.
         */
        RECTANGLE
    }

    /** The outcome of a crop: where the cropped picture was written. */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped picture, or null if there is none. */
        public Uri getUri() {
            return uri;
        }
    }
}
