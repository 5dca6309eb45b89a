package app.chat;

import android.content.Context;
import android.widget.TextView;

import ng.stn.app.subscriber.R;

/**
 * A presence status: its label (the presence note), code (0 offline, 4 do not disturb), text,
 * colour and icon.
 */
public class StatusInfo {
    static final String[] LABELS = {"Offline", "Available", "Away", "Business Trip", "Do Not Disturb", "Lunch"};
    static final int[] COLORS = {R.color.status_gray, R.color.status_green, R.color.status_yellow,
            R.color.status_blue, R.color.status_red, R.color.status_yellow};
    static final int[] ICONS = {R.drawable.status_gray, R.drawable.status_green, R.drawable.status_yellow,
            R.drawable.status_blue, R.drawable.status_red, R.drawable.status_yellow};

    String label;
    int code;

    StatusInfo(String label, int code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public int getStatusCode() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return label;
    }

    public String getDescription() {
        return label;
    }

    public int getIconResId() {
        return ICONS[code];
    }

    /**
     * Colours the text and puts the status icon before it.
     */
    public void applyTo(Context context, TextView textView) {
        textView.setTextColor(context.getResources().getColor(COLORS[code]));
        textView.setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0, 0, 0);
    }

    /**
     * The status is looked up by name, ignoring case (setStatus, else the label); an unknown
     * name gives code 0. The label defaults to the status name.
     */
    public static class StatusInfoBuilder {
        String label;
        String status;

        public StatusInfoBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public StatusInfoBuilder setStatus(String status) {
            this.status = status;
            return this;
        }

        public StatusInfo build(Context context) {
            String name = status != null ? status : label;
            int code = 0;
            for (int i = 0; i < LABELS.length; i++) {
                if (LABELS[i].equalsIgnoreCase(name)) {
                    code = i;
                }
            }
            return new StatusInfo(label != null ? label : name, code);
        }
    }
}
