package com.cytalor.checker.who.profile;

import java.util.ArrayList;

/**
 * Rows of the visitors tab: the admire tiers, as many as PagerTabsActivity.pageSizeB.
 */
public class UserGridAdapter extends ProfileGridAdapter {

    public UserGridAdapter(PagerTabsActivity activity, ArrayList<ProfileItem2> profiles) {
        super(activity, profiles);
    }

    @Override
    String[] tierKeys() {
        return PagerTabsActivity.admireKeys;
    }

    @Override
    int pageSize() {
        return PagerTabsActivity.pageSizeB;
    }
}
