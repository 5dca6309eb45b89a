package common;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ellazo.ui.SubscriptionMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.chat.StatusInfo;

/**
 * Contact avatars and the presence statuses last published, by account key or user name.
 */
public class AvatarLoader {
    static AvatarLoader instance;

    final Map<String, StatusInfo> statuses = new HashMap<String, StatusInfo>();

    public static synchronized AvatarLoader getInstance() {
        if (instance == null) {
            instance = new AvatarLoader();
        }
        return instance;
    }

    /**
     * Called by every screen at its start; makes sure subscription requests are heard.
     */
    public void bind(Activity activity) {
        SubscriptionMap.listen();
    }

    public void putStatus(String key, StatusInfo info) {
        statuses.put(key, info);
    }

    public StatusInfo findStatusByKey(String key) {
        return statuses.get(key);
    }

    public StatusInfo getStatus(String userName) {
        return statuses.get(userName);
    }

    /**
     * The contact's photo from the phone's contacts, or null when it has none.
     */
    public static Bitmap loadAvatar(Context context, String contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
