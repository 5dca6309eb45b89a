package com.ellazo.ui;

/**
 * Picks one of the PBX's ring groups.
 */
public class RingGroupContactFragment extends PbxListFragment {
    public RingGroupContactFragment() {
        super("/api/ring_groups/list", true);
    }
}
