/*
 * Serializes an Account2 with Java object streams and stores it Base64-encoded under the
 * preference key account. Each read decodes a fresh copy, so edits to a returned account are kept
 * only after saveAccount. Avatars are stored as one .jpg-named file per account id in the app's
 * cache path. The login state is held only in the memory of the single instance.
 */
package com.ellazo.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;

import app.chat.AvatarStorage;
import app.chat.LogFileUtils;
import common.PreferenceStore;

/**
 * Keeps the current account (serialized in the preferences), its avatar and the login state:
 * 0 offline, 2 logging in, 1 online. Observers hear every state change and every notified save.
 */
public class AccountManager extends Observable {
    private static final AccountManager instance = new AccountManager();
    private int loginState = 0;

    public static AccountManager getInstance() {
        return instance;
    }

    public static Account2 getAccount(Context context) {
        return getCurrentAccount(context);
    }

    public static Account2 getCurrentAccount(Context context) {
        String saved = PreferenceStore.getInstance().getString(context, "account", null);
        if (saved == null)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)));
            return (Account2) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveAccount(Context context, Account2 account, boolean notify) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(account);
            out.close();
            PreferenceStore.getInstance().putString(context, "account", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // Any serialization or storage failure is rethrown unchecked, and observers are then
            // not notified.
            throw new IllegalStateException(e);
        }
        if (notify) {
            instance.setChanged();
            // notifyObservers is called with no argument, so observers get null here but an
            // Integer from setLoginState, which lets them tell the two events apart.
            instance.notifyObservers();
        }
    }

    public void updateAccount(Context context, Account2 account) {
        // Saves without notifying observers.
        saveAccount(context, account, false);
    }

    private static File avatarFile(Context context, long accountId) {
        return new File(LogFileUtils.getCachePath(context), "account_avatar_" + accountId + ".jpg");
    }

    public static Bitmap getAvatar(Context context, long accountId) {
        File file = avatarFile(context, accountId);
        // Returns null when the file is missing; BitmapFactory can also return null for a file it
        // cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void setAvatar(Context context, long accountId, Bitmap bitmap) {
        File file = avatarFile(context, accountId);
        // A null bitmap deletes the stored avatar.
        if (bitmap == null)
            file.delete();
        else
            AvatarStorage.saveBitmap(context, bitmap, file.getPath());
    }

    public int getState() {
        return loginState;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int state) {
        loginState = state;
        // Observers are notified on every call, even when the state is unchanged.
        setChanged();
        notifyObservers(state);
    }

    public boolean isServerSettingEnabled() {
        return true;
    }
}
