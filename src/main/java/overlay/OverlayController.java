/*
 * Keeps at most one floating "back to call" view over other apps. show adds it through the window
 * manager, and hide or a tap on it removes it. The view field is non-null only while the overlay
 * is attached, so a repeated show does nothing and hide can be called again safely. A tap also
 * starts PortIncallActivity in a new task.
 */
package overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellazo.ui.PortIncallActivity;

import ng.stn.app.subscriber.R;

/**
 * A small view drawn over other apps while a call runs; a tap on it reopens the call screen.
 */
public class OverlayController {

    private static final OverlayController instance = new OverlayController();

    private WindowManager windowManager;
    private View view;

    public static OverlayController getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        if (view != null)
            return;
        // Uses the application context so the overlay and its click handler do not hold the
        // activity after it finishes.
        final Context context = activity.getApplicationContext();
        TextView text = new TextView(context);
        text.setText(R.string.b_back_to_call);
        text.setBackgroundResource(R.color.ellazo_color_blue);
        text.setTextColor(context.getResources().getColor(R.color.ellazo_color_white));
        text.setPadding(24, 24, 24, 24);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                Intent intent = new Intent(context, PortIncallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // From Android O the overlay must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(text, params);
        view = text;
    }

    public void hide() {
        if (view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }

    public boolean isShowing() {
        return view != null;
    }
}
