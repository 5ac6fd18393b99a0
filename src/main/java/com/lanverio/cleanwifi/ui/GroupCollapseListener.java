/*
 * Group-collapse listener that holds an AnnouncementFragment reference; its callback does nothing,
 * so collapsing a group has no side effects here.
 */
package com.lanverio.cleanwifi.ui;

import android.widget.ExpandableListView;

final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

    final AnnouncementFragment fragment;


    GroupCollapseListener(AnnouncementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGroupCollapse(int groupPosition) {

    }
}
