package com.ellazo.ui;

/**
 * Picks one of the PBX's virtual receptionists.
 */
public class VpSelectFragment extends PbxListFragment {
    public VpSelectFragment() {
        super("/api/virtual_receptionists/list", true);
    }
}
