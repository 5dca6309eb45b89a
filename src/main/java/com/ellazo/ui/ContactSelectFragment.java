package com.ellazo.ui;

/**
 * Picks one of the PBX's queues.
 */
public class ContactSelectFragment extends PbxListFragment {
    public ContactSelectFragment() {
        super("/api/queues/list", true);
    }
}
