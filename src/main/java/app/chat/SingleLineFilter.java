/*
 * An InputFilter that removes every character listed in dropped from inserted text.
 */
package app.chat;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the given characters (line breaks) from what is typed or pasted.
 */
public class SingleLineFilter implements InputFilter {
    final String dropped;

    public SingleLineFilter(String dropped) {
        this.dropped = dropped;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (dropped.indexOf(source.charAt(i)) < 0)
                kept.append(source.charAt(i));
        }
        // Returning null accepts the source unchanged. Otherwise the filtered text replaces it;
        // for example, with dropped "\n", typing "a\nb" inserts "ab".
        return kept.length() == end - start ? null : kept;
    }
}
