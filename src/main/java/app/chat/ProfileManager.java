/*
 * Uploads the current account's avatar. It takes the bitmap from AccountManager and passes it to
 * AvatarStorage.saveBitmap with a path in the cache folder. The returned Uri is then posted as a
 * JPEG body through RequestManager.upload. The same lazily built singleton is the
 * ResponseCallback, so success and failure are only logged, and upload progress is ignored.
 */
package app.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ellazo.PortApplication;
import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;

/**
 * Sends the account's profile (its avatar) to the PBX.
 */
public class ProfileManager implements RequestManager.ResponseCallback {
    private static ProfileManager instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /**
     * Uploads the current account's stored avatar as a JPEG stream over its FileProvider Uri. Nothing is
     * sent without an account, a server or an avatar.
     */
    public void uploadAvatar(Activity activity) {
        Account2 account = AccountManager.getCurrentAccount(activity);
        // buildUrl returns null both when there is no account and when its server is empty, so
        // this one check covers both cases.
        String url = ApiEndpoints.buildUrl("/api/user/avatar");
        if (account == null || url == null) {
            return;
        }
        Bitmap avatar = AccountManager.getAvatar(activity, account.getId());
        if (avatar == null) {
            return;
        }
        // The same fixed file name in the cache folder is passed on every upload.
        Uri uri = AvatarStorage.saveBitmap(activity, avatar,
                new File(LogFileUtils.getCachePath(activity), "avatar_upload.jpg").getPath());
        if (uri == null) {
            return;
        }
        RequestManager.RequestTag tag = new RequestManager.RequestTag(ApiEndpoints.ApiType.AVATAR_UPLOAD);
        try {
            // The constructor can throw FileNotFoundException. The catch below logs it and nothing
            // is sent.
            UriRequestBody body = new UriRequestBody(MediaType.parse("image/jpeg"), activity.getContentResolver(), uri, tag, this);
            // No extra headers are sent. The callbacks below run later on okhttp's threads, not on
            // the calling activity's thread.
            RequestManager.getInstance().upload(tag, url, new HashMap<String, String>(), body, this);
        } catch (FileNotFoundException e) {
            PortApplication.getLogger().log("ProfileManager", "avatar: " + e.getMessage());
        }
    }

    @Override
    public void onResponse(RequestManager.RequestTag tag, Request request, int code, Headers headers, String response) {
        // Only 2xx codes arrive here, because RequestManager.send routes non-success replies to
        // onFailure.
        PortApplication.getLogger().log("ProfileManager", "avatar upload: " + code);
    }

    @Override
    public void onFailure(RequestManager.RequestTag tag, Request request, String error) {
        PortApplication.getLogger().log("ProfileManager", "avatar upload failed: " + error);
    }

    @Override
    public void onProgress(RequestManager.RequestTag tag, String fileName, long written, long total) {
    }
}
