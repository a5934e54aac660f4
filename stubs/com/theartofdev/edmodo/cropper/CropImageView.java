// Stand-in for the Android Image Cropper library's view types, which no registry here serves.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public static class CropResult {
        final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The picked image. */
        public Uri getUri() {
            return uri;
        }
    }
}
