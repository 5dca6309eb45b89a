package app.chat;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * The first letter of the name, upper-cased; "" for an empty name.
     */
    public static String getAvatarText(String name) {
        return isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
    }

    /**
     * The first letters of the first two words, e.g. "Ann Lee" gives "AL".
     */
    public static String getInitials(String name) {
        if (isEmpty(name) || name.trim().isEmpty())
            return "";
        String[] words = name.trim().split("\\s+");
        String initials = getAvatarText(words[0]);
        if (words.length > 1)
            initials += getAvatarText(words[1]);
        return initials;
    }

    public static String getDefaultText() {
        return "";
    }

    public static int parseInt(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
