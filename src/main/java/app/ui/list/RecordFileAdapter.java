/*
 * Lists recording files held as CheckableItem wrappers, showing each file's name, last-modified
 * time and playback duration. The constructor keeps the caller's list itself, not a copy. getView
 * reuses rows through a RecordFileHolder tag. It shows checkboxes only while the parent ListView
 * is in multiple-choice mode, mirroring each item's checked flag. The duration comes from
 * formatDuration, which opens the file in a MediaPlayer on every bind.
 */
package app.ui.list;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.CheckableItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ng.stn.app.subscriber.R;

import holder.RecordFileHolder;

public class RecordFileAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;

	private List<CheckableItem<File>> files;
	/**
	 * This one Calendar is reused for every row's modification time, in the device's default time
	 * zone.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * The duration in milliseconds is placed on a GMT calendar counted from the epoch, so
	 * formatting it as time of day gives elapsed time: 83000 ms becomes 00:01:23. Because HH is an
	 * hour of the day, 25 hours shows as 01:00:00.
	 */
	String formatDuration(File f) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
		cal.setTimeInMillis(0);

		MediaPlayer mp = new MediaPlayer();
		try {
			if (f.exists()) {
				FileInputStream in = new FileInputStream(f);
				try {
					mp.setDataSource(in.getFD());
					mp.prepare();
					cal.setTimeInMillis(mp.getDuration());
				} finally {
					in.close();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The player is released after each call and never reused.
		mp.release();
		
		return "" + DateFormat.format("HH:mm:ss", cal);
	}

	public RecordFileAdapter(Context c, ArrayList<CheckableItem<File>> files) {
		context = c;
		inflater = LayoutInflater.from(c);
		this.files = files;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (files != null)
			return files.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the wrapper's hash code, not the position.
		return files.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordFileHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_recordfile_item, null);
			holder = new RecordFileHolder();

			holder.name = (TextView) convertView.findViewById(R.id.recordfile_item_name);
			holder.description = (TextView) convertView
					.findViewById(R.id.recordfile_item_description);
			holder.len = (TextView) convertView.findViewById(R.id.recordfile_item_len);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.recordfile_item_radiobox);
			convertView.setTag(holder);
		} else {
			holder = (RecordFileHolder) convertView.getTag();
		}

		CheckableItem<File> checkfile = files.get(position);
		File file = checkfile.getItem();

		// The parent is cast to ListView, so this adapter must be attached to a ListView.
		if (((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(checkfile.isChecked());
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		holder.name.setText(file.getName());
		
		calendar.setTimeInMillis(file.lastModified());
		// toLocaleString formats the date in the device's locale and time zone.
		holder.description.setText(calendar.getTime().toLocaleString());
		
		holder.len.setText(formatDuration(file));
		
		return convertView;
	}

}
