package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Folders for logs, records and shared files, all under the roots named in res/xml/file_paths.xml.
 */
public class LogFileUtils {
    private static final String AUTHORITY = "ng.stn.app.subscriber.fileprovider";

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * The log folder's path (sub folder when name is given); the folder may not exist yet.
     */
    public static String getLogFolder(Context context, String name) {
        File dir = new File(context.getFilesDir(), "log");
        return (name == null ? dir : new File(dir, name)).getAbsolutePath();
    }

    /**
     * The log folder, made if missing; null when it cannot be made.
     */
    public static String getLogPath(Context context, String name) {
        String path = getLogFolder(context, name);
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs() ? path : null;
    }

    public static String getRecordDir(Context context) {
        File dir = new File(context.getFilesDir(), "record");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getShareDir(Context context) {
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    public static boolean isDirEmpty(String path) {
        String[] names = new File(path).list();
        return names == null || names.length == 0;
    }

    public static boolean isLogPathReady(Context context, String path) {
        return !TextUtils.isEmpty(path) && !isDirEmpty(path);
    }

    public static void shareFile(Activity activity, File file) {
        Uri uri = getUriForFile(activity, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(activity.getContentResolver().getType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /**
     * Zips the files of folder src (sub folders included) into the file dest.
     */
    public static void zip(String src, String dest) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
        try {
            zip(out, new File(src), "");
        } finally {
            out.close();
        }
    }

    private static void zip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        byte[] buf = new byte[8192];
        for (File f : files) {
            if (f.isDirectory()) {
                zip(out, f, prefix + f.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            FileInputStream in = new FileInputStream(f);
            try {
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    /**
     * Deletes file, and a folder with all it holds; depth is how deep below the first call it is.
     */
    public static void delete(File file, int depth) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files)
                delete(f, depth + 1);
        }
        file.delete();
    }
}
