/*
 * Finds the configured country code that a number begins with. It scans the countrycodes string
 * array in order, takes the text before the first comma of each entry as the code, and returns the
 * first code that prefixes the number.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;

import ng.stn.app.subscriber.R;

/**
 * 国家码匹配工具。
 * 作用：基于资源配置识别号码前缀对应的国家码。
 * 边界：仅做前缀匹配，不校验号码合法性与格式。
 */
public class CountryCodeMatcher {
    public static String matchCountryCode(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        // An empty string means no entry matched, while null is returned only for a null or empty
        // number.
        String result = "";

        String[] countryCodeArray = context.getResources().getStringArray(R.array.countrycodes);

        for (int i = 0; i < countryCodeArray.length; i++) {
            String cc =  countryCodeArray[i].split(",")[0];
            if (number.startsWith(cc)) {
                result = cc;
                break;
            }
        }

        return result;
    }

}
