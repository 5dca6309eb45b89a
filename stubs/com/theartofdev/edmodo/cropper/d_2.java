// Stand-in for the image cropper library's entry class: only the names SettingFragment calls.
// a() gives a builder whose options are accepted as they come; m(Activity) starts
// CropPickerActivity for request code 203; b(Intent) reads the picked image's Uri back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class d_2 {

    public static Builder a() {
        return new Builder();
    }

    public static CropImageView.b_2 b(Intent data) {
        return new CropImageView.b_2(data == null ? null : (Uri) data.getParcelableExtra(CropPickerActivity.EXTRA_URI));
    }

    public static final class Builder {
        public Builder j(CropImageView.d_2 guidelines) {
            return this;
        }

        public Builder c(CharSequence title) {
            return this;
        }

        public Builder i(CropImageView.c_2 shape) {
            return this;
        }

        public Builder g(CharSequence menuText) {
            return this;
        }

        public Builder k(int width, int height) {
            return this;
        }

        public Builder d(int aspectX, int aspectY) {
            return this;
        }

        public Builder e(int colorRes) {
            return this;
        }

        public Builder f(int iconRes) {
            return this;
        }

        public Builder h(int colorRes, int size) {
            return this;
        }

        public void m(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropPickerActivity.class), 203);
        }
    }
}
