/*
 * Hosts the daily Wi-Fi usage list: it builds the adapter, owns the two task queues the rows use
 * and formats durations for them. The adapter is created in onAttach, before onCreateView hands it
 * to the ListView. Both queues are started on attach and on start, and stopped on stop and on
 * detach. Rows post loading work to workQueue and their widget updates to mainQueue, so row
 * loading halts while the fragment is stopped.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.log.Logger;

public final class DailyHistoryFragment extends BaseFragment {

    /**
     * The hex hash tells instances apart in log lines, and the adapter and loaders log under this
     * tag too.
     */
    final String tag = "DailyHistoryFragment@" + Integer.toHexString(this.hashCode());

    private DailyHistoryAdapter adapter;
    private ListView historyList;

    /**
     * The WORK queue runs DayStatsLoader lookups off the UI thread, and the MAIN queue runs the
     * widget updates they post.
     */
    TaskScheduler workQueue = new TaskScheduler(ThreadType.WORK, tag);
    TaskScheduler mainQueue = new TaskScheduler(ThreadType.MAIN, tag);

    public DailyHistoryFragment() {
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void onAttach(Activity activity) {
        this.adapter = new DailyHistoryAdapter(this, activity);
        this.workQueue.start();
        this.mainQueue.start();
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_daily_history, container, false);
        this.historyList = (ListView)view.findViewById(R.id.listView);

        this.historyList.setAdapter(this.adapter);

        TextView title = (TextView)view.findViewById(R.id.page_top_tv);
        title.setText(R.string.wifi_usage);
        // Background resource 0 clears the title's background.
        title.setBackgroundResource(0);
        title.setTextColor(-1);


        return view;
    }

    @Override
    public final void onStart() {
        Logger.logInfo("PROJX", this.tag, "onStart");
        super.onStart();
        this.workQueue.start();
        this.mainQueue.start();
    }

    @Override
    public final void onStop() {
        Logger.logInfo("PROJX", this.tag, "onStop");
        this.workQueue.stop();
        this.mainQueue.stop();
        super.onStop();
    }

    @Override
    public final void onDetach() {
        this.workQueue.stop();
        this.mainQueue.stop();
        super.onDetach();
    }

    public final CharSequence formatDuration(long time) {
        // Treats time as seconds and drops the leftover seconds. 5430 gives hour 1 and minute 30
        // (5430 % 3600 = 1830, and 1830 / 60 = 30), shown on two lines as 1 with hours_short, then
        // 30 with minutes_short.
        StringBuffer sb = new StringBuffer();
        int hour = (int)(time / 3600);
        sb.append(hour);
        sb.append(this.getString(R.string.hours_short)).append("\n");
        int minute = (int)(time % 3600 / 60);
        sb.append(minute);
        sb.append(this.getString(R.string.minutes_short));
        return sb.toString();
    }
}
