/*
 * Shows a list of StatusInfo entries, each with an icon and a description. getView inflates a
 * fresh row on every call and ignores convertView. It shows a ticked checkbox only when the parent
 * ListView reports that position as checked. A highlight flag, set through setHighlight, gives
 * every row either a white or a light gray background.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.StatusInfo;

import java.util.List;

import ng.stn.app.subscriber.R;

public class StatusAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<StatusInfo> items;
	/**
	 * The flag applies to all rows alike and only takes effect when rows are next built.
	 */
	boolean highlight;

	public StatusAdapter(Context context, List<StatusInfo> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setHighlight (boolean highlight) {
		this.highlight = highlight;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No row recycling: a new view is inflated on every call.
		View v = inflater.inflate(R.layout.view_status_item,null);
		
		ImageView statusIcon = (ImageView)v.findViewById(R.id.status_icon);
		TextView statusDescription = (TextView)v.findViewById(R.id.status_description);
		CheckBox checkbox = (CheckBox)v.findViewById(R.id.status_checkbox);
		
		ListView parentListView = (ListView) parent;
		
		// Unchecked rows hide the checkbox entirely rather than showing it unticked.
		if (parentListView.isItemChecked(position)) {
			checkbox.setVisibility(View.VISIBLE);
			checkbox.setChecked(true);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		
		StatusInfo statusInfo = (StatusInfo)getItem(position);
		statusIcon.setImageResource(statusInfo.getIconResId());
		statusDescription.setText(statusInfo.getDescription());
		if (highlight)
			v.setBackgroundResource(R.color.ellazo_color_white);
		else
			v.setBackgroundResource(R.color.ellazo_color_lightgray);
		return v;
	}
}
