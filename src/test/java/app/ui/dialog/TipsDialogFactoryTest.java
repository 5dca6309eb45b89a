/*
 * Shows a tips dialog on a bare activity and checks that it displays the title and tips from the
 * two string resources in argument order, and that clicking OK dismisses it.
 */
package app.ui.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ng.stn.app.subscriber.R;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogFactoryTest {

    @Test
    public void showsTitleAndTipsAndOkCloses() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog d = TipsDialogFactory.showTipsDialog(act, R.string.pbx_set_paramsfail, R.string.input_number_tips);
        assertTrue(d.isShowing());
        assertEquals(act.getString(R.string.pbx_set_paramsfail), ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(act.getString(R.string.input_number_tips), ((TextView) d.findViewById(R.id.dialog_tips)).getText().toString());
        d.findViewById(R.id.dialog_ok).performClick();
        assertFalse(d.isShowing());
    }
}
