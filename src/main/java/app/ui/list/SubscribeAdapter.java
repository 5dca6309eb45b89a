/*
 * Shows subscription requests, kept in a map keyed by request id, with accept and reject buttons
 * on each row. getView reuses rows through a SubscribeHolder tag and calls bindHolder, which fills
 * in the text, the initials avatar, the checkbox and the button state, and tags both buttons with
 * the request id. The adapter is itself the buttons' click listener: onClick reads the id back
 * from the tag and forwards it with ACCEPT or REJECT to the OnActionListener. Positions are mapped
 * to requests by walking the map's entry set, so row order follows the HashMap's iteration order.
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

import contact.SubscribeRequest;

import app.chat.StringUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import ng.stn.app.subscriber.R;

import holder.SubscribeHolder;

public class SubscribeAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	OnActionListener listener;

	public enum Action {
		ACCEPT, REJECT
	};

	/**
	 * The caller's map is used directly; null means zero rows.
	 */
	HashMap<Long, SubscribeRequest> requests = null;

	public interface OnActionListener {
		void onAction(long requestId, Action act);
	}

	private LayoutInflater inflater;

	public SubscribeAdapter(Context c, HashMap<Long, SubscribeRequest> r, OnActionListener l) {
		requests = r;
		context = c;
		listener = l;
		inflater = LayoutInflater.from(context);
	}

	private void bindHolder(SubscribeHolder holder, SubscribeRequest req, ListView parentList) {
		String remote = req.getRemote();
		// The request date is treated as epoch milliseconds and formatted in the default locale's
		// date-time style.
		holder.date.setText(DateFormat.getDateTimeInstance().format(new Date(req.getDate())));
		String content = req.getContent();
		holder.remote.setText(remote);
		// Empty content is replaced with the default text.
		holder.content.setText(StringUtils.isEmpty(content) ? StringUtils.getDefaultText() : content);

		holder.avatarImage.setVisibility(View.GONE);
		holder.avatarText.setVisibility(View.VISIBLE);
		holder.avatarText.setText(StringUtils.getAvatarText(remote));

		// The tags are reset on every bind, so a recycled row's buttons point at the request it
		// now shows.
		holder.accept.setTag(req.getId());
		holder.reject.setTag(req.getId());
		holder.accept.setOnClickListener(this);
		holder.reject.setOnClickListener(this);

		if (parentList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(req.isChecked());
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// For an answered request both buttons are disabled, reject is hidden, and the accept
		// button shows the outcome as its label.
		if (req.isAccepted()) {
			holder.accept.setEnabled(false);
			holder.reject.setEnabled(false);
			holder.accept.setVisibility(View.VISIBLE);
			holder.reject.setVisibility(View.GONE);
			holder.accept.setText(R.string.string_accepted);
		} else if (req.isRejected()) {
			holder.accept.setEnabled(false);
			holder.reject.setEnabled(false);
			holder.accept.setVisibility(View.VISIBLE);
			holder.reject.setVisibility(View.GONE);
			holder.accept.setText(R.string.string_rejected);
		} else {
			holder.accept.setEnabled(true);
			holder.reject.setEnabled(true);
			holder.accept.setVisibility(View.VISIBLE);
			holder.reject.setVisibility(View.VISIBLE);
			// Both labels are restored because a recycled row may still carry an accepted or
			// rejected label.
			holder.reject.setText(R.string.string_reject);
			holder.accept.setText(R.string.string_accept);
		}
	}

	@Override
	public int getCount() {
		return requests == null ? 0 : requests.size();
	}

	@Override
	public Object getItem(int position) {
		// This is a linear walk over the entry set, so each lookup costs O(n), and getView and
		// getItemId each repeat it. For example, position 2 stops at the third entry. A position
		// past the end returns the last entry.
		int i = 0;
		Set<Entry<Long, SubscribeRequest>> set = requests.entrySet();
		Iterator<Entry<Long, SubscribeRequest>> iter = set.iterator();

		Entry<Long, SubscribeRequest> entry = null;
		while (iter.hasNext()) {
			entry = iter.next();
			if (position == i)
				break;
			else
				i++;
		}
		return entry.getValue();
	}

	@Override
	public long getItemId(int position) {
		SubscribeRequest req = (SubscribeRequest) this.getItem(position);
		return req.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// When a row is recycled, this fresh holder is replaced by the one stored in the tag.
		SubscribeHolder holder = new SubscribeHolder();
		if (convertView == null) {
			v = inflater.inflate(R.layout.activity_subscribe_item, null);
			holder.remote = (TextView) v.findViewById(R.id.subscribe_item_textView_remote);
			holder.date = (TextView) v.findViewById(R.id.subscribe_item_textView_date);
			holder.content = (TextView) v.findViewById(R.id.subscribe_item_textView_content);
			holder.avatarText = (TextView) v.findViewById(R.id.user_avatar_text);
			holder.avatarImage = (ImageView) v.findViewById(R.id.user_avatar_image);
			holder.checkBox = (CheckBox) v.findViewById(R.id.subscribe_item_radiobox);

			holder.accept = (TextView) v.findViewById(R.id.subscribe_item_accept);
			holder.reject = (TextView) v.findViewById(R.id.subscribe_item_reject);

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (SubscribeHolder) v.getTag();
			// The stale bitmap is dropped on reuse; bindHolder then hides the image view anyway.
			holder.avatarImage.setImageBitmap(null);
		}

		SubscribeRequest request = (SubscribeRequest) this.getItem(position);
		bindHolder(holder, request, (ListView) parent);

		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		long reqId;
		switch (v.getId()) {
		case R.id.subscribe_item_accept:
			// The tag set in bindHolder is unboxed as an Integer and widened to long.
			reqId = (Integer) v.getTag();
			// With no listener the click is ignored.
			if (listener != null)
				listener.onAction(reqId, Action.ACCEPT);
			break;
		case R.id.subscribe_item_reject:
			reqId = (Integer) v.getTag();
			if (listener != null)
				listener.onAction(reqId, Action.REJECT);
			break;

		}
	}
}
