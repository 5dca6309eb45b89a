/*
 * Holds three avatar file handles in the app cache directory, built once in the constructor from
 * LogFileUtils.getCachePath, and offers a static helper that writes a bitmap to a path as JPEG.
 * saveBitmap removes any existing file and creates a new one, compresses at quality 100, and
 * returns the Uri from LogFileUtils.getUriForFile. A null bitmap or an IOException yields null.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像临时存储工具。
 * 作用：在缓存目录下提供多份本地头像文件，并可将位图保存为 JPEG 文件。
 * 边界：不负责头像业务上传逻辑。
 */
public class AvatarStorage {
    File avatarFile1;
    File avatarFile2;
    File avatarFile3;
    static String avatarFileName1 = "avatar1.jpg";
    static String avatarFileName2 = "avatar2.jpg";
    static String avatarFileName3 = "avatar3.jpg";
    int maxWidth = 400;
    int maxHeight = 400;

    public AvatarStorage(Activity act) {
        String cachePath = LogFileUtils.getCachePath(act);
        avatarFile1 = new File(cachePath, avatarFileName1);
        avatarFile2 = new File(cachePath, avatarFileName2);
        avatarFile3 = new File(cachePath, avatarFileName3);
    }

    public static Uri saveBitmap(Context context, Bitmap bitmap, String imagepath) {
        File f = new File(imagepath);
        try {
            // The old file is deleted and an empty one created before the bitmap is checked, so a
            // null bitmap still leaves an empty file at imagepath.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            if (bitmap != null) {
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } else {
                return null;
            }
            return LogFileUtils.getUriForFile(context, f);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
}
