package com.ellazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A text field with a drop-down list of choices. With always-filter off, the list is filtered by
 * typing only past the threshold; showDropDown shows every choice.
 */
public class DropDownListTextView extends AutoCompleteTextView {
    boolean alwaysFilter = true;

    public DropDownListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlwaysFilter(boolean alwaysFilter) {
        this.alwaysFilter = alwaysFilter;
    }

    @Override
    public boolean enoughToFilter() {
        return alwaysFilter || super.enoughToFilter();
    }
}
