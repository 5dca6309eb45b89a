/*
 * Holds the views of one subscription request row, with accept and reject as text views, so they
 * are looked up once per row.
 */
package holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one subscription request row.
 */
public class SubscribeHolder {
    public TextView remote;
    public TextView date;
    public TextView content;
    public TextView avatarText;
    public ImageView avatarImage;
    public CheckBox checkBox;
    public TextView accept;
    public TextView reject;
}
