// Stand-in for the image cropper library's view class: only its nested types that
// SettingFragment names (guidelines d_2, shape c_2, result b_2 whose m() is the image's Uri).
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    public enum d_2 {
        OFF, ON
    }

    public enum c_2 {
        RECTANGLE, OVAL
    }

    public static class b_2 {
        final Uri uri;

        b_2(Uri uri) {
            this.uri = uri;
        }

        public Uri m() {
            return uri;
        }
    }
}
