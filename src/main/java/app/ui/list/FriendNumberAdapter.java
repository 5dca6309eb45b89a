/*
 * Binds rows of a contacts cursor into list items that show a name, a phone number and an avatar.
 * newView inflates each row once and caches its child views in a ContactViewHolder stored as the
 * view's tag. bindView reads that holder back, pulls the contact id, name and number from fixed
 * cursor columns, and passes them to bindContact. bindContact attaches a ContactInfo to the number
 * view and loads the avatar by contact id. bindAvatar then chooses between initials alone and the
 * bitmap.
 */
package app.ui.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ellazo.view.RoundedImageView;

import app.chat.StringUtils;

import common.AvatarLoader;
import contact.ContactType;

import ng.stn.app.subscriber.R;

import holder.ContactInfo;
import holder.ContactViewHolder;

public class FriendNumberAdapter extends CursorAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * The default of 16 is replaced in the constructor by a resource integer; newView applies the
	 * value in sp to the avatar initials.
	 */
	int textSize = 16;

	public FriendNumberAdapter(Context c, Cursor cursor, int flags) {
		super(c, cursor, flags);
		context = c;
		inflater = LayoutInflater.from(c);
		textSize = context.getResources().getInteger(R.integer.contact_avatar_textsize);
	}

	/**
	 * The image is cleared before anything else, so a recycled row with no avatar does not keep
	 * the previous contact's picture.
	 */
	private void bindAvatar(ContactViewHolder holder, String name, Bitmap avatar) {
		holder.avatarText.setText(StringUtils.getAvatarText(name));
		holder.avatarImage.setImageBitmap(null);
		if (avatar == null) {
			holder.avatarText.setVisibility(View.VISIBLE);
			holder.avatarImage.setVisibility(View.GONE);
		} else {
			// With a bitmap the initials view stays visible but its text is emptied, so only the
			// image shows.
			holder.avatarText.setVisibility(View.VISIBLE);
			holder.avatarText.setText("");
			holder.avatarImage.setVisibility(View.VISIBLE);
			holder.avatarImage.setImageDrawable(new BitmapDrawable(avatar));
		}
	}

	private void bindContact(ContactViewHolder holder, int contactId, String contactName,
			String phoneNumber) {
		// The ContactInfo carries this row's id, name, system contact type and number on the
		// number view's tag; the id is turned into a string by concatenation.
		ContactInfo info = new ContactInfo("" + contactId,
				contactName, ContactType.CONTACT_TYPE_SYSTEM, phoneNumber);
		holder.number.setTag(info);

		holder.displayName.setText(contactName);
		holder.number.setText(phoneNumber);
		// The checkbox is hidden for every row in this adapter.
		holder.checkBox.setVisibility(View.GONE);
		
		// The avatar is loaded synchronously on each bind, keyed by the same string id used for
		// the ContactInfo.
		Bitmap avatar = AvatarLoader.loadAvatar(context, "" + contactId);
		bindAvatar(holder, contactName, avatar);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder holder = (ContactViewHolder) view.getTag();

		// Columns are read by index, so this depends on the query's projection order: column 1 is
		// the id, 2 the name and 5 the number.
		int contactId = cursor.getInt(1);
		String contactName = cursor.getString(2);
		String phoneNumber = cursor.getString(5);

		bindContact(holder, contactId, contactName, phoneNumber);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ContactViewHolder holder = new ContactViewHolder();

		View view = inflater.inflate(R.layout.activity_friend_numberlvitem, null);
		holder.checkBox = (CheckBox) view.findViewById(R.id.friend_item_radiobox);
		holder.displayName = (TextView) view
				.findViewById(R.id.friend_item_textView_displayname);
		holder.number = (TextView) view.findViewById(R.id.friend_item_textView_number);
		holder.avatarText = (TextView) view.findViewById(R.id.user_avatar_text);
		holder.avatarImage = (RoundedImageView) view.findViewById(R.id.user_avatar_image);
		holder.avatarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		holder.presence = (TextView) view.findViewById(R.id.friend_item_textView_presence);

		view.setTag(holder);

		return view;
	}
}
