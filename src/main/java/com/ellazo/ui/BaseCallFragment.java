/*
 * Gives subclasses the host activity and small view helpers. Its search callbacks all return
 * false, so SearchView keeps its default handling unless a subclass overrides them, as
 * LocalContactsFragment does for text changes.
 */
package com.ellazo.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.Map;

import ng.stn.app.subscriber.R;

/**
 * Base of the app's fragments: keeps the host activity, titles the fragment's toolbar and takes
 * search events, which it ignores unless a subclass handles them.
 */
public class BaseCallFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    protected EllaZoBaseActivity hostActivity;
    protected int selectedTab;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host is not an EllaZoBaseActivity; subclasses use
        // hostActivity as their Context from onCreateView on.
        hostActivity = (EllaZoBaseActivity) context;
    }

    /**
     * The view must contain R.id.toolBar.
     */
    void initToolbar(View view, String title) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolBar);
        toolbar.setTitle(title);
    }

    /**
     * getView is null until onCreateView has returned, so call this from onViewCreated or later.
     */
    void bindClick(int id, View.OnClickListener listener) {
        getView().findViewById(id).setOnClickListener(listener);
    }

    public boolean onTabStateSave(FragmentManager fragmentManager, Map<Integer, Fragment> map, Bundle savedState) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }
}
