/*
 * Pairs a fixed item with a checked flag that starts false, so the item can be used where
 * Android's Checkable is expected; toggle flips the flag.
 */
package app.chat;

import android.widget.Checkable;

public class CheckableItem<T> implements Checkable {

    public CheckableItem(T item) {
        this.item = item;
        this.checked = false;
    }
    final T  item;

    public T getItem(){
        return item;
    }

    boolean checked;

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
            this.checked = checked;
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
    }
}
