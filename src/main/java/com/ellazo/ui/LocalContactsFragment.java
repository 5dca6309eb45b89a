package com.ellazo.ui;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.list.FriendNumberAdapter;

import holder.ContactViewHolder;

/**
 * Contact tab: the phone's contact numbers, filtered by the search query. Row clicks go to the
 * parent fragment when it listens for them.
 */
public class LocalContactsFragment extends BaseCallFragment {
    /** FriendNumberAdapter reads columns 1, 2 and 5 by position. */
    static final String[] PROJECTION = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.STARRED,
            Phone.TYPE, Phone.NUMBER, Phone.LABEL};
    /** Lowest starred value listed: 0 lists every contact, 1 the favourites. */
    String minStarred = "0";
    ListView list;
    FriendNumberAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(hostActivity);
        adapter = new FriendNumberAdapter(hostActivity, null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View view = super.newView(context, cursor, parent);
                // bindView keeps the row's ContactInfo in the number view's tag.
                ContactViewHolder holder = (ContactViewHolder) view.getTag();
                holder.itemView = holder.number;
                return view;
            }
        };
        list.setAdapter(adapter);
        Fragment parent = getParentFragment();
        if (parent instanceof AdapterView.OnItemClickListener) {
            list.setOnItemClickListener((AdapterView.OnItemClickListener) parent);
        }
        load("");
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.changeCursor(null);
    }

    void load(String query) {
        String like = "%" + query + "%";
        adapter.changeCursor(hostActivity.getContentResolver().query(Phone.CONTENT_URI, PROJECTION,
                Phone.STARRED + ">=? AND (" + Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?)",
                new String[]{minStarred, like, like}, Phone.DISPLAY_NAME));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        load(newText);
        return true;
    }
}
