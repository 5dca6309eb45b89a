/*
 * Shows the call transfer screen, with a contacts area of two tabs and a dialpad that the toolbar
 * menu switches between. Tab fragments live in a LinkedHashMap keyed by their label's string
 * resource, so insertion order fixes tab positions and tabIdAt maps a position back to a key.
 * Dialing a number or tapping a contact either places an added audio call when CallManager is in
 * adding-call mode, or refers the connected session to that number through PortSipSdk; several of
 * these paths finish the activity and reopen PortIncallActivity. The fragment observes CallManager
 * from onCreateView until onDestroyView and finishes the activity once the current session is
 * missing or ending.
 */
package com.ellazo.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.ellazo.database.CallLogUpdater;
import com.ellazo.database.CallRecordStore;
import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.ellazo.manager.CallContact;
import com.ellazo.manager.CallManager;
import com.ellazo.manager.CallSession;
import com.ellazo.view.CursorEndEditTextView;
import com.ellazo.view.MyGridLayout;
import com.portsip.PortSipSdk;

import common.AppSession;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ng.stn.app.subscriber.R;

import holder.ContactInfo;
import holder.ContactViewHolder;

public class TransferFragment extends BaseCallFragment
        implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, Observer {
    /**
     * Iteration order equals insertion order, which sets both the tab order and the result of
     * tabIdAt; each key is also the tab's label resource.
     */
    Map<Integer, BaseCallFragment> tabFragments = new LinkedHashMap<>();
    Toolbar toolbar;
    TabLayout tabLayout;
    /**
     * Dialpad keys build the number here through setTextCursorEnd.
     */
    CursorEndEditTextView phoneInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When the view is created again, put on an existing key replaces the fragment but keeps
        // its original position, so tab order does not change.
        tabFragments.put(R.string.contact_tab_contactlocal, new LocalContactsFragment());

        tabFragments.put(R.string.contact_tab_favorite, new FavoriteContactsFragment());

        // Registered on every view creation and removed in onDestroyView, so each view lifetime
        // registers only once.
        CallManager.getInstance().getObservable().addObserver(this);
        return inflater.inflate(R.layout.activity_main_transfer_fragment, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallManager.getInstance().getObservable().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        CallSession callSession = CallManager.getInstance().getCurrentSession();
        // A missing session, or one that is terminated or terminating, leaves nothing to transfer,
        // so the hosting activity is closed.
        if (callSession == null || callSession.getState() == CallSession.CallState.TERMINATED
                || callSession.getState() == CallSession.CallState.TERMINATING) {
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar must be assigned before initTransferViews, because showing the first tab
        // reads the toolbar's menu.
        toolbar = (Toolbar) view.findViewById(R.id.toolBar);
        // At this point the menu is not yet inflated, so the showTab call made inside finds no
        // search item and skips the search wiring; setupSearch does that wiring below.
        initTransferViews(view);
        toolbar.inflateMenu(R.menu.menu_transfer);
        toolbar.setOnMenuItemClickListener(this);
        MenuItem filterMenu = toolbar.getMenu().findItem(R.id.menu_transfer_search);
        filterMenu.setVisible(true);
        initToolbar(view, getString(R.string.call_transfer));
        // Runs after the menu exists, so the search view receives the listeners of the tab
        // selected now.
        setupSearch(filterMenu);
    }

    private void setupDialpad(MyGridLayout dialpad) {
        final String[] numbers = getResources().getStringArray(R.array.keynumber_values);
        final String[] letters = getResources().getStringArray(R.array.keyletter_values);
        // Expects the first 12 children of the grid to be keys and both arrays to hold at least 12
        // entries, pairing each digit with its letters by index; each key's click is routed to
        // onClick by its view id.
        for (int i = 0; i < 12; ++i) {
            View vkey = dialpad.getChildAt(i);
            vkey.setOnClickListener(this);
            TextView digit = (TextView) vkey.findViewById(R.id.keynumber);
            TextView alpha = (TextView) vkey.findViewById(R.id.keyletter);
            digit.setText(numbers[i]);
            alpha.setText(letters[i]);
        }

        // A long press on 0 is handled in onLongClick, where it appends a plus sign.
        dialpad.findViewById(R.id.activity_main_fragment_dial_0).setOnLongClickListener(this);
        dialpad.findViewById(R.id.activity_main_fragment_dial_audio_ll).setOnClickListener(this);
    }

    private void initTransferViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Tabs are added in map order, labeled with each key's string resource.
        for (int tabId : tabFragments.keySet()) {
            tabLayout.addTab(tabLayout.newTab().setText(tabId));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(this);
        // The listener is attached after the tabs exist, so the tab already selected is shown by
        // calling onTabSelected directly.
        onTabSelected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));

        phoneInput = (CursorEndEditTextView) view.findViewById(R.id.transfer_phonenumber);
        view.findViewById(R.id.transfer_deletenumber).setOnClickListener(this);
        view.findViewById(R.id.transfer_deletenumber).setOnLongClickListener(this);
        view.findViewById(R.id.transfer_tap_return).setOnClickListener(this);
        MyGridLayout pad = (MyGridLayout) view.findViewById(R.id.dialpad_transfer_digits);
        setupDialpad(pad);
    }

    private void setupSearch(MenuItem filterMenu) {
        if (filterMenu != null) {
            SearchManager searchManager = (SearchManager) hostActivity.getSystemService(Context.SEARCH_SERVICE);
            SearchView search = (SearchView) filterMenu.getActionView();
            setSearchCursorDrawable(search);
            // Search configuration is taken from the hosting activity's component.
            search.setSearchableInfo(searchManager.getSearchableInfo(hostActivity.getComponentName()));
            if (tabLayout != null) {
                int selectedTabPosition = tabLayout.getSelectedTabPosition();
                BaseCallFragment selectedTabFragment = tabFragments.get(tabIdAt(selectedTabPosition));
                // The selected tab's fragment receives query text and close events; showTab moves
                // these listeners whenever the tab changes.
                search.setOnQueryTextListener(selectedTabFragment);
                search.setOnCloseListener(selectedTabFragment);
            }
            search.setIconifiedByDefault(false);
        }
    }

    // Replaces the cursor drawable of the search text field through reflection
    private void setSearchCursorDrawable(SearchView search) {
        try {
            // Reads the private search text field, then finds the nested SearchAutoComplete class
            // and walks up four superclasses to the class that declares the cursor drawable field.
            // Any exception, such as a renamed field or a different class hierarchy, is caught and
            // printed, and the default cursor stays.
            Class<?> searchClass = Class.forName("androidx.appcompat.widget.SearchView");
            Field mSearchSrcTextViewField = searchClass.getDeclaredField("mSearchSrcTextView");
            mSearchSrcTextViewField.setAccessible(true);

            TextView mSearchSrcTextView = (TextView) mSearchSrcTextViewField.get(search);
            Class<?>[] classes = searchClass.getDeclaredClasses();
            for (Class<?> nestedClass : classes) {
                if (nestedClass.toString().endsWith("androidx.appcompat.widget.SearchView$SearchAutoComplete")) {
                    Field mCursorDrawableRes = nestedClass
                            .getSuperclass()
                            .getSuperclass()
                            .getSuperclass()
                            .getSuperclass()
                            .getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(mSearchSrcTextView, R.drawable.port_edittext_cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The value from tab.getPosition() is stored in selectedTab and passed to showTab, which uses it as
        // a position.
        showTab(selectedTab = tab.getPosition());
    }

    @Override
    public boolean onTabStateSave(FragmentManager fragmentManager, Map<Integer, Fragment> map, Bundle savedState) {
        // Refreshes the stored position from the tab bar, then passes state saving on to the
        // fragment of that tab.
        selectedTab = tabLayout.getSelectedTabPosition();
        return tabFragments.get(tabIdAt(selectedTab)).onTabStateSave(fragmentManager, map, savedState);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    void showTab(int position) {
        // Replaces the contacts container content with the fragment for this position.
        BaseCallFragment fragment = tabFragments.get(tabIdAt(position));
        MenuItem filterMenu = toolbar.getMenu().findItem(R.id.menu_transfer_search);
        getChildFragmentManager().beginTransaction().replace(R.id.contacts_content, fragment)
                .show(fragment)
                .commit();
        if (filterMenu != null) {
            SearchView search = (SearchView) filterMenu.getActionView();
            // The query listener is removed before the query is cleared and submitted, so neither
            // the old fragment nor the new one receives that empty query; the new fragment is
            // attached afterwards.
            search.setOnQueryTextListener(null);
            search.setQuery("", true);
            search.setOnQueryTextListener(fragment);
            search.setOnCloseListener(fragment);
        }
    }

    /**
     * Walks the keys in insertion order: position 1 returns the favorites key, and a position
     * outside the map, such as -1 when no tab is selected, falls back to the local contacts key.
     */
    private int tabIdAt(int position) {
        int p = 0;
        for (int key : tabFragments.keySet()) {
            if (p == position)
                return key;
            p++;
        }

        return R.string.contact_tab_contactlocal;
    }

    @Override
    public void onClick(View view) {
        Account2 account;
        String number = "";
        switch (view.getId()) {
            case R.id.transfer_deletenumber:
                // Drops the last character when more than one remains, so "123" becomes "12"; with
                // one character or none the input becomes empty.
                if (phoneInput.getText().length() > 1) {
                    int selectionPos = phoneInput.length() - 1;
                    number = phoneInput.getText().toString();
                    number = number.substring(0, selectionPos);
                    phoneInput.setTextCursorEnd(number);
                } else {
                    phoneInput.setTextCursorEnd("");
                }
                break;

            case R.id.transfer_tap_return:
                // Leaves the transfer screen and brings the in-call screen back in a new task.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), PortIncallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.activity_main_fragment_dial_audio_ll:
                account = AccountManager.getCurrentAccount(hostActivity);

                // Outside login state 1 the user gets a toast and nothing is dialed.
                if (AccountManager.getInstance().getLoginState() != 1) {
                    Toast.makeText(hostActivity, R.string.please_login_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    break;
                }
                number = phoneInput.getText().toString();
                CallSession activeSession = CallManager.getInstance().getCurrentSession();
                // In adding-call mode the typed number becomes a new audio call registered with
                // CallManager, and the input is cleared while this screen stays open.
                if (CallManager.getInstance().isAddingCall()) {
                    CallContact callContact = CallRecordStore.findRemote(getContext(), account.getId(), number, account.getDomain());
                    CallSession session = hostActivity.invite(CallSession.AUDIO_CALL, callContact);
                    CallManager.getInstance().addCall(session);
                    phoneInput.setText("");
                    break;
                }

                PortSipSdk portSipSdk = AppSession.getSdk();
                if (activeSession != null && activeSession.isConnected()) {
                    // The pending session is cleared before the active call is referred to the
                    // typed number; without a connected session the tap does nothing.
                    CallManager.getInstance().setPendingSession(null, false);
                    portSipSdk.refer(activeSession.getSessionId(), number);
                    getActivity().finish();
                    intent = new Intent(getActivity(), PortIncallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

            case R.id.activity_main_fragment_dial_0:
                // Each dialpad key appends its own character to the end of the current input.
                number = phoneInput.getText() + "0";
                phoneInput.setTextCursorEnd(number);
                break;

            case R.id.activity_main_fragment_dial_1:
                number = phoneInput.getText() + "1";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_2:
                number = phoneInput.getText() + "2";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_3:
                number = phoneInput.getText() + "3";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_4:
                number = phoneInput.getText() + "4";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_5:
                number = phoneInput.getText() + "5";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_6:
                number = phoneInput.getText() + "6";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_7:
                number = phoneInput.getText() + "7";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_8:
                number = phoneInput.getText() + "8";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_9:
                number = phoneInput.getText() + "9";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_star:
                number = phoneInput.getText() + "*";
                phoneInput.setTextCursorEnd(number);
                break;
            case R.id.activity_main_fragment_dial_sharp:
                number = phoneInput.getText() + "#";
                phoneInput.setTextCursorEnd(number);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's holder is kept in the view tag, and the contact data in the tag of the
        // holder's item view.
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        ContactInfo info = (ContactInfo) holder.itemView.getTag();
        if (info != null) {
            PortSipSdk portSipSdk = AppSession.getSdk();
            CallSession activeSession = CallManager.getInstance().getCurrentSession();
            Account2 account = AccountManager.getCurrentAccount(getActivity());
            if (!TextUtils.isEmpty(info.number) && account != null) {
                CallContact callContact;
                CallSession session;
                Intent intent;
                if (CallManager.getInstance().isAddingCall()) {
                    // Finds or creates the call record for this number, links it to the contact id
                    // and name, and reloads it by id so the invite carries the updated contact;
                    // unlike the dialpad path, this then closes the screen.
                    callContact = CallRecordStore.findRemote(getContext(), account.getId(), info.number, account.getDomain());
                    CallLogUpdater.updateContact(getContext().getContentResolver(), callContact.getRowId(), info.contactId, info.name);
                    callContact = CallRecordStore.getRemote(getContext(), callContact.getId());
                    session = hostActivity.invite(CallSession.AUDIO_CALL, callContact);
                    CallManager.getInstance().addCall(session);
                    getActivity().finish();
                    intent = new Intent(getActivity(), PortIncallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } else if (activeSession != null && activeSession.isConnected()) {
                    // The same refer flow as the dialpad, aimed at the tapped contact's number.
                    CallManager.getInstance().setPendingSession(null, false);
                    portSipSdk.refer(activeSession.getSessionId(), info.number);
                    getActivity().finish();
                    intent = new Intent(getActivity(), PortIncallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        String numbers;
        switch (view.getId()) {
            case R.id.activity_main_fragment_dial_0:
                // Returns true for every id, so the long press is always consumed, even for views
                // with no case here.
                numbers = phoneInput.getText() + "+";
                phoneInput.setTextCursorEnd(numbers);
                break;

            case R.id.transfer_deletenumber:

                numbers = "";
                // A long press on delete clears the whole number at once.
                phoneInput.setTextCursorEnd(numbers);
                break;
        }
        return true;
    }

    protected void hideKeyboard() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Dialpad mode collapses any open search, swaps the menu item for the contact item,
            // hides search, shows the numpad container instead of the contacts, and closes the
            // keyboard.
            case R.id.menu_transfer_padnumber:
                menuItem.setVisible(false);
                toolbar.collapseActionView();
                toolbar.getMenu().findItem(R.id.menu_transfer_contact).setVisible(true);
                toolbar.getMenu().findItem(R.id.menu_transfer_search).setVisible(false);
                getView().findViewById(R.id.transfer_numpad_container).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.transfer_contact_container).setVisibility(View.GONE);
                hideKeyboard();
                break;
            // Reverses dialpad mode: the contact list and search item come back, and the dialpad
            // item is shown again.
            case R.id.menu_transfer_contact:
                menuItem.setVisible(false);
                toolbar.getMenu().findItem(R.id.menu_transfer_padnumber).setVisible(true);
                getView().findViewById(R.id.transfer_numpad_container).setVisibility(View.GONE);
                getView().findViewById(R.id.transfer_contact_container).setVisibility(View.VISIBLE);
                toolbar.getMenu().findItem(R.id.menu_transfer_search).setVisible(true);
                break;
        }

        // Returns false for both items.
        return false;
    }
}
