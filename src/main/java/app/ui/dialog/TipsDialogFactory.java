/*
 * Builds, fills and shows a cancelable dialog with a title, a tips message and an OK button that
 * closes it, then returns the dialog already on screen.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import ng.stn.app.subscriber.R;

public class TipsDialogFactory {

    public static Dialog showTipsDialog(Activity activity, int titleResId, int tipsResId) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_no_board);
        dialog.setContentView(R.layout.custom_tips_dialog);
        dialog.setCancelable(true);

        TextView title = dialog.findViewById(R.id.dialog_title);
        // Both ids must name string resources, because getString throws if one is missing.
        title.setText(activity.getString(titleResId));

        TextView tips = dialog.findViewById(R.id.dialog_tips);
        tips.setText(activity.getString(tipsResId));

        View ok = dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is shown before it is returned, so the caller may dismiss it early.
        dialog.show();
        return dialog;
    }

}
