/*
 * Feeds a ListView with one row per daily usage record, framed by a fixed header row and a fixed
 * footer row. The record list is read once from UsageTracker when the adapter is built. getView
 * binds a DayViewHolder to each record row, shows dashes and an empty chart, and posts the
 * holder's loader to the fragment's work queue. The loader later posts the finished text and chart
 * value back through the fragment's main queue, so both queues must be running for rows to fill
 * in.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;
import com.lanverio.cleanwifi.ui.usage.UsageTotals;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.views.PieChart;

import java.util.ArrayList;

final class DailyHistoryAdapter extends BaseAdapter {

    final DailyHistoryFragment fragment;

    private View headerView;
    private View footerView;
    private ArrayList records;

    @Override
    public final int getCount() {
        // Two extra rows hold the header and footer, so 3 records give 5 rows at positions 0 to 4.
        return 2 + this.records.size();
    }

    @Override
    public final Object getItem(int i) {
        // rows 1..size hold records; 0 is the header and size + 1 the footer
        return (i > 0 && i <= this.records.size()) ? (UsageTotals)this.records.get(i - 1) : null;
    }

    @Override
    public final long getItemId(int i) {
        // Shifted like getItem, so the header gets -1 and the first record gets 0.
        return i - 1;
    }

    @Override
    public final boolean isEnabled(int position) {
        return false;
    }

    public DailyHistoryAdapter(DailyHistoryFragment owner, Activity context) {
        this.fragment = owner;
        this.headerView = View.inflate(context, R.layout.daily_history_item_head, null);
        this.footerView = View.inflate(context, R.layout.daily_history_item_footer, null);
        this.records = UsageTracker.getInstance(owner.getActivity()).getDailyStats();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The same header and footer instances are returned every time. They carry no tag, and
            // the tag check below relies on that.
            return this.headerView;
        } else if (position == this.getCount() - 1) {
            return this.footerView;
        }

        View view = convertView;
        DayViewHolder holder = null;
        Object tag = null;

        if (convertView != null) {
            tag = convertView.getTag();
        }
        // A recycled view without a tag is a header or footer, so a fresh record row is inflated
        // instead of reusing it.
        if (view == null || tag == null) {
            view = View.inflate(this.fragment.getActivity(), R.layout.daily_history_item, null);
            holder = new DayViewHolder(this.fragment);
            holder.dateText = (TextView)view.findViewById(R.id.dateTv);
            holder.pieChart = (PieChart)view.findViewById(R.id.pie);
            holder.infoText = (TextView)view.findViewById(R.id.infoTv);
            holder.percentText = (TextView)view.findViewById(R.id.percentTv);

            view.setTag(holder);
            holder.pieChart.setGradientColors(new int[]{-1, -1});
        } else {
            holder = (DayViewHolder)view.getTag();
        }

        // Turns the list position into a record index, so position 1 reads records[0].
        position--;
        Logger.logWarning("PROJX", this.fragment.tag, "" + (position + 1) + "/" + this.records.size());
        try {
            holder.entry = (UsageTotals)this.records.get(position);
            // The holder's loader is cancelled and posted again around the reset to dashes. It
            // reads holder.entry when it runs, so it loads the record assigned just above.
            holder.owner.workQueue.cancel(holder.statsCallback);
            holder.dateText.setText("----");
            holder.pieChart.setValue(0.0f);
            holder.pieChart.updateTotal();
            holder.owner.workQueue.post(holder.statsCallback);
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", this.fragment.tag, t);
        }

        return view;
    }
}
