package app.chat;

import java.io.File;
import java.util.List;

/**
 * Check state over the whole record list.
 */
public class RecordSelection {

    /**
     * True when every item is checked (also for an empty list).
     */
    public static boolean isAllSelected(List<CheckableItem<File>> items) {
        for (CheckableItem<File> item : items) {
            if (!item.isChecked())
                return false;
        }
        return true;
    }

    public static void setAllSelected(List<CheckableItem<File>> items, boolean selected) {
        for (CheckableItem<File> item : items) {
            item.setChecked(selected);
        }
    }
}
