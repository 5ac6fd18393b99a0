package com.lanverio.cleanwifi.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.lanverio.mao.ui2.UiPrefs;

/**
 * Keeps at most one notice open: a tap on the open one closes it, a tap on another closes the
 * previous one and opens it. Opening a new notice queues its id as read and refreshes the badges.
 */
final class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    final AnnouncementFragment fragment;

    GroupClickListener(AnnouncementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
            fragment.expandedGroup = -1;
            return true;
        }

        if (fragment.expandedGroup >= 0 && fragment.expandedGroup != groupPosition) {
            parent.collapseGroup(fragment.expandedGroup);
        }
        parent.expandGroup(groupPosition);
        parent.setSelectedGroup(groupPosition);
        fragment.expandedGroup = groupPosition;

        if (fragment.adapter != null) {
            for (int newId : fragment.adapter.newNoticeIds) {
                if (newId == (int) id) {
                    UiPrefs.addQueuedId(newId);
                    // takes the synced ids again, so the read notice loses its badge
                    fragment.adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        return true;
    }
}
