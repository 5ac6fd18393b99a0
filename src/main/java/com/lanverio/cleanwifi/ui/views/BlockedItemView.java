/*
 * A label that reports how many times a segment was disconnected by ANS, shown in place of the
 * usual network name and start time.
 */
package com.lanverio.cleanwifi.ui.views;

import android.content.Context;

import com.lanverio.cleanwifi.R;

final class BlockedItemView extends TodayItemView {
    final TodayTrace owner;
    private final String blockedText;

    public BlockedItemView(TodayTrace trace, Context context) {
        super(trace, context);
        owner = trace;
        blockedText = context.getString(R.string.blocked_in_times);
    }

    @Override
    public final void bind(TraceSegmentView item) {
        this.item = item;
        if (item.disconnectedByAnsCount > 0) {
            // Every '#' in the resource text becomes the count, so a count of 3 with the text
            // "blocked # times" gives "blocked 3 times"; the time line is a single space.
            setTitle(blockedText.replace("#", String.valueOf(item.disconnectedByAnsCount)));
            setTime(" ");
        } else {
            // With no ANS disconnects, both lines are a single space rather than the name and time
            // the base class would show.
            setTitle(" ");
            setTime(" ");
        }
    }
}
