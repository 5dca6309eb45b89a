package com.ellazo.ui;

/**
 * Contact tab of the starred contacts.
 */
public class FavoriteContactsFragment extends LocalContactsFragment {
    public FavoriteContactsFragment() {
        minStarred = "1";
    }
}
