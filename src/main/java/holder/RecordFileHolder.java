package holder;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one row of the record list (view_recordfile_item).
 */
public class RecordFileHolder {
    public TextView name;
    public TextView description;
    public TextView len;
    public CheckBox checkBox;
}
