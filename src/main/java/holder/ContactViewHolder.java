/*
 * Caches the views of one contact list row, including a text avatar, an image avatar and a
 * presence label, so they are found once per row.
 */
package holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellazo.view.RoundedImageView;

public class ContactViewHolder {
    /** The view whose tag holds the row's ContactInfo. */
    public View itemView;
    public CheckBox checkBox;
    public TextView displayName;
    public TextView number;
    public TextView avatarText;
    public RoundedImageView avatarImage;
    public TextView presence;
}
