package com.ellazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose text can be replaced with the cursor put at its end.
 */
public class CursorEndEditTextView extends EditText {
    public CursorEndEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextCursorEnd(CharSequence text) {
        setText(text);
        setSelection(length());
    }
}
