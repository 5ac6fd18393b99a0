/*
 * Shows a screen-sized overlay of twelve text rows that track download entries and connection
 * statistics, with input passing through to the windows beneath. The public post methods wrap each
 * update in a task and hand it to a handler on the main looper, so every widget change runs there.
 * They do nothing until show() has run its ShowViewTask, and nothing again after hide(). Entries
 * are kept newest first, and the first eight are drawn in rows 4 to 11, each renewing its own
 * five-second message that repaints it and later drops it once cancelled. Two timers total the
 * seconds spent in the ON toggle state and in the boost-enabled state.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.http.Header;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.device.StringUtil;

/**
 * Overlay window that displays connection activity.
 */
public final class LogView
    implements Handler.Callback
{
    /**
     * The identity-hash suffix tells apart the log lines of separate instances.
     */
    final String tag = "XLogView@" + Integer.toHexString(hashCode());
    
    /**
     * Used to create every widget and to reach the window service in hide().
     */
    final Context context;
    
    // The GUI widgets
    LinearLayout windowView;    // top level layout
    LinearLayout listView;      // row container
    LinearLayout[] rows;        // rows
    /**
     * Indexed as [row][column], 12 by 11. Row 0 holds the stat headers and row 1 the values from
     * updateStats. Row 2 is the boost row from updateSessionStats, with the time and result
     * labels. Row 3 holds the entry headers, and rows 4 to 11 the eight newest entries.
     */
    TextView[][] cells;       // cells of each row

    public LogView(Context context)
    {
        this.context = context;
    }
    
    // Rows
    List entries;
    /**
     * Rises by one per added entry and is not reset by hide(). Each value becomes that entry's
     * priority and the what of its timeout messages, which tells which numbering a message belongs
     * to.
     */
    int count;
    
    /**
     * Called from the message loop to time out cancelled items.
     */
    @Override
    public final boolean handleMessage(Message msg)
    {
        // what is the sequence number given when the entry was added, and arg1 is the number of
        // five-second ticks already passed, starting at 0.
        int what = msg.what;
        int count = msg.arg1;
        DownloadRequest entry = (DownloadRequest)msg.obj;
        // This is -1 once the entry has left the list, for example after hide() emptied it.
        int idx = entries.indexOf(entry);
        // A priority that no longer matches what is logged as a mismatch, and since nothing is
        // re-posted, this message chain ends.
        if (what == entry.getPriority())
        {
            boolean remove = false;
            if (entry.isCancelled())
            {
                // Cancelled entries that are internal, or ended without error, failure or retry,
                // go when arg1 exceeds 6, which is the tick delivered 40 seconds after adding (5 ×
                // (7 + 1)), or as soon as they sit past the eighth row. Errored, failed or retry
                // entries stay until arg1 exceeds 24, at 130 seconds.
                if (entry.isInternal() || (!entry.isErrored() && !entry.isFailed() && !entry.needsRetry()))
                {
                    if (6 < count || 7 < idx)
                    {
                        remove = true;
                    }
                }
                else if (24 < count)
                {
                    remove = true;
                }
            }
            // Removal skips the re-post, which ends the entry's cycle, and refreshRows then moves
            // the remaining entries up.
            if (remove || idx < 0)
            {
                entries.remove(entry);
                updateCount();
                refreshRows();
            }
            else
            {
                // Only idx 0 to 7 own a row (rows 4 to 11). Later entries lose their attachment,
                // so fillRow and paintEntry leave them undrawn.
                if (idx < 8)
                {
                    entry.setAttachment(cells[idx + 4]);
                }
                else
                {
                    entry.setAttachment(null);
                }
                fillRow((TextView[])entry.getAttachment(), entry);
                updateStats(cells[1], entry.getStats());
                updateSessionStats(cells[2], entry.getStats());
                // Keeps the same what and adds one to arg1, giving the next tick five seconds
                // later.
                handler.sendMessageDelayed(handler.obtainMessage(what, count + 1, 0, entry), 5000);
            }
        }
        else
        {
            AmsLog.logWarn("PROJX", tag, "mismatch idx=" + idx + " index=" + what + " count=" + count + " " + entry);
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing on
        // a plain Handler.
        return(false);
    }
    
    /**
     * Timers
     */
    long connStartMillis;
    /**
     * Wall-clock start of the running ON period, with connStartMillis above doing the same for the
     * boost state. A value of 0 means no period is running.
     */
    long onStartMillis;
    /**
     * Whole seconds of finished periods. The stats methods add the running period's seconds to
     * these only for display.
     */
    long connElapsedSeconds;
    long onElapsedSeconds;
    
    /**
     * Handler on the main thread
     */
    Handler handler;
    
    /**
     * The window is built later, when ShowViewTask runs on the main looper, so windowView stays
     * null until then. Throwables raised here are logged, not rethrown.
     */
    public final void show()
    {
        try
        {
            if (null == windowView)
            {
                // The handler is also the callback target of the timeout messages, so
                // handleMessage runs on the main thread too.
                handler = new Handler(Looper.getMainLooper(), this);
                handler.post(new ShowViewTask(this, "XLogView"));
            }
        }
        catch(Throwable t)
        {
            WebManager.logError("XLogView", t, false);
        }
    }

    public final void hide()
    {
        try
        {
            // Does nothing if the window was never shown or is already hidden.
            if (null != windowView)
            {      
                AmsLog.logDebug("PROJX", tag, "hide");
                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                // The window is detached first, and the children are then emptied and the
                // references nulled, which makes the post methods no-ops again. cells is left in
                // place.
                wm.removeView(windowView);
                windowView.removeAllViews();
                listView.removeAllViews();
                for (int xa = 0; xa < rows.length; xa++)
                {
                    rows[xa].removeAllViews();
                    rows[xa] = null;
                }
                windowView = null;
                listView = null;
                rows = null;
                // With entries empty, every pending timeout message finds idx -1 and ends its
                // cycle.
                entries.clear();
            }
        }
        catch(Throwable t)
        {
            WebManager.logError("XLogView", t, false);
        }
    }
    
    /**
     * Creates the 11 text cells of one row and adds them to view. Widths are in pixels and depend
     * on row and column, and the last column always wraps its content.
     */
    void buildRow(int row, LinearLayout view)
    {
        cells[row] = new TextView[11];
        for (int xa = 0; xa < cells[row].length; xa++)
        {
            int w = LayoutParams.WRAP_CONTENT;
            int left = 0;
            int align = Gravity.LEFT;     // left justified text
            cells[row][xa] = new TextView(context);
            cells[row][xa].setTextSize(11);
            cells[row][xa].setTextColor(Color.WHITE);
            cells[row][xa].setSingleLine();
            if (xa == 10)
            {
                align = Gravity.LEFT;
                left = 0;
            }
            else if (row == 2 && (xa == 7 || xa == 8))
            {
                if (xa == 7)
                {
                    cells[row][xa].setTextColor(Color.CYAN);
                    align = Gravity.CENTER;
                    w = 180;
                    left = 0;
                }
                else
                {
                    if (xa == 9)
                    {
                        align = Gravity.LEFT;
                        w = 90;
                        left = 0;
                    }
                    else
                    {
                        align = Gravity.LEFT;
                        w = LayoutParams.WRAP_CONTENT;
                        left = 0;
                    }
                }
            }
            else if (row < 4)
            {
                align = Gravity.CENTER;
                w = (row == 3) ? 100 : 90;          
                left = 0;
            }
            else
            {
                // In entry rows, columns 0 to 8 are 100 pixels wide with their own alignment, and
                // column 9, the host text from fillRow, wraps behind a 10-pixel left margin.
                switch(xa)
                {
                case 0:
                    align = Gravity.CENTER;
                    w = 100;
                    left = 0;
                    break;
                    
                case 1:
                    align = Gravity.CENTER;
                    w = 100;
                    left = 0;
                    break;
                    
                case 2:
                    align = Gravity.LEFT;
                    w = 100;
                    left = 0;
                    break;
                    
                case 3:
                    align = Gravity.LEFT;
                    w = 100;
                    left = 0;
                    break;
                    
                case 4:
                    align = Gravity.CENTER;
                    w = 100;
                    left = 0;
                    break;
                    
                case 5:
                    align = Gravity.CENTER;
                    w = 100;
                    left = 0;
                    break;
                    
                case 6:
                    align = Gravity.CENTER;
                    w = 100;
                    left = 0;
                    break;
                    
                case 7:
                    align = Gravity.CENTER;
                    left = 0;
                    w = 100;
                    break;
                    
                case 8:
                    align = Gravity.RIGHT;
                    w = 100;
                    left = 0;
                    break;
                    
                case 9:
                    align = Gravity.LEFT;
                    w = LayoutParams.WRAP_CONTENT;
                    left = 10;
                    break;
                
                default:
                    align = Gravity.LEFT;
                    w = LayoutParams.WRAP_CONTENT;
                    left = 0;
                    break;
                }
            }
            cells[row][xa].setGravity(align);
            
            // Height always wraps its content, and only the left margin varies.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
            params.setMargins(left, 0, 0, 0);
            view.addView(cells[row][xa], params);
        }
    }
    
    /**
     * Must run after buildRow has built rows 0 to 3. The zero placeholders in rows 1 and 2 are
     * later replaced by updateStats and updateSessionStats. Boost row columns 7 and 9 are left to
     * updateTime and UpdateResultTask.
     */
    void initLabels()
    {
        setRowColor(cells[0], Color.WHITE);
        cells[0][0].setText("port");
        cells[0][1].setText("count");
        cells[0][2].setText("max");
        cells[0][3].setText("sum");
        cells[0][4].setText("time");
        cells[0][5].setText("size");
        cells[0][6].setText("down");
        cells[0][7].setText("drop");
        cells[0][8].setText("error");
        cells[0][9].setText("fail");
        
        cells[1][0].setText("");
        cells[1][1].setText("0");
        cells[1][2].setText("0");
        cells[1][3].setText("0");
        cells[1][4].setText("0s");
        cells[1][5].setText("0");
        cells[1][6].setText("0");
        cells[1][7].setText("0");
        cells[1][8].setText("0");
        cells[1][9].setText("0");
        
        cells[2][0].setText("boost");
        cells[2][1].setText("");
        cells[2][2].setText("");
        cells[2][3].setText("0");
        cells[2][4].setText("0s");
        cells[2][5].setText("0");
        cells[2][6].setText("0");
        cells[2][10].setText("G[X]");
        cells[2][10].setTextColor(Color.GREEN);
        
        // Fills the time cell now and, because boost column 9 is still empty at this point, also
        // sets the yellow M[X] placeholder.
        updateTime();
        
        setRowColor(cells[3], Color.WHITE);
        cells[3][0].setText("net");
        cells[3][1].setText("id");
        cells[3][2].setText("http");
        cells[3][3].setText("state");
        cells[3][4].setText("code");
        cells[3][5].setText("size");
        cells[3][6].setText("down");
        cells[3][7].setText("bps");
        cells[3][8].setText("type");
        cells[3][9].setText("URL");
    }

    /**
     * Starts a new ON period. Zeroing the boost start stops its displayed seconds until the next
     * ENABLED state. The entry rows lose their text, while entries stays intact for the next
     * refreshRows.
     */
    void startTimers()
    {
        onStartMillis = System.currentTimeMillis();
        connStartMillis = 0;
        for (int xa = 4; xa < cells.length; xa++)
        {
            clearRow(cells[xa]);
        }
    }
    
    /**
     * Marks no ON period as running. It always returns 0, and SetToggleTask ignores the value.
     */
    long resetStart()
    {
        onStartMillis = 0;
        return(0);
    }
    
    /**
     * Holds the last four-character value shown. It starts empty, so the first updateTime call
     * always writes the cell.
     */
    private String lastTime = "";
    
    /**
     * Refreshes the time label of the boost row when the value changed.
     */
    final void updateTime()
    {
        String now = AgentPrefs.getModeA500();
        // Throws StringIndexOutOfBoundsException if the returned value is shorter than four
        // characters.
        now = now.substring(0, 4);
        if (!lastTime.equals(now))
        {
            lastTime = now;
            cells[2][7].setText(now);
            // Only an empty result cell gets the placeholder, so a label written by
            // UpdateResultTask survives later time changes.
            if (cells[2][9].getText().equals(""))
            {
                cells[2][9].setText("M[X]");
                cells[2][9].setTextColor(Color.YELLOW);
            }
        }
    }
    
    /**
     * Writes an entry's values into a row of entry cells. A null row means the entry has no
     * visible row and is skipped. Colours change only in column 9.
     */
    private static void fillRow(TextView[] row, DownloadRequest entry)
    {
        if (null != row)
        {
            boolean alt = entry.hasNoMethod() || false;
            
            int connCount = entry.getConnectCount();
            long speed = (long) entry.getSpeed();
            long done = entry.getBytesDone();
            long size = entry.getTotalBytes();
            int code = entry.getStatusCode();
            
            String prefix;
            // Network types 0, 1 and 2 put a fixed two-letter prefix before the connect count, and
            // alt makes no difference to it. Any other type shows the count alone.
            switch(entry.getNetworkType())
            {
            case 0:
                prefix = alt ? "CL" : "CL";
                break;

            case 1:
                prefix = alt ? "WF" : "WF";
                break;

            case 2:
                prefix = alt ? "BB" : "BB";
                break;

            default:
                prefix = "";
                break;
            }
            
            // Entries without a method show CONN instead of the method's enum name.
            String method = alt ? "CONN" : entry.getMethod().name();
            row[0].setText(prefix + connCount);
            row[1].setText("" + entry.getId());
            row[2].setText(""  + method);
            row[3].setText("" + entry.getState());
            row[4].setText("" + code);
            
            String value;
            String sizeText = StringUtil.formatBytes(done, 1000.0, 0, true);
            String speedText = StringUtil.formatBytes(speed, 1000.0, 0, true);
            // Positive sizes are formatted, a negative size shows -1, and zero leaves the cell
            // blank.
            if (0 < size)
            {
                value = StringUtil.formatBytes(size, 1000.0, 0, true);
            }
            else if (size < 0)
            {
                value = "-1";
            }
            else
            {
                value = "";
            }
            
            row[5].setText(value);
            row[6].setText(sizeText);
            row[7].setText(speedText);
            
            Header contentType = entry.getContentTypeHeader();
            value = (null != contentType) ? contentType.getValue() : "";
            
            row[8].setText(value);
            
            value = entry.getHost().toHostString();

            row[9].setText(value);
            
            // The checks run in order and later matches win, so an entry matching both
            // hasBadType(1) and hasBadType(2) ends up yellow. With no match, the cell keeps its
            // current colour.
            if (entry.isTyped() || entry.isLoopbackHost() || entry.isBareHost())
            {
                row[9].setTextColor(Color.GREEN);
            }
            if (entry.hasBadType(1))
            {
                row[9].setTextColor(Color.parseColor("#8041D9"));
            }
            if (entry.hasBadType(4))
            {
                row[9].setTextColor(Color.RED);
            }
            if (entry.hasBadType(2))
            {
                row[9].setTextColor(Color.YELLOW);
            }
        }
    }
    
    /**
     * Redraws an entry in the row stored as its attachment, or does nothing when it has none.
     */
    static void paintEntry(DownloadRequest entry)
    {
        TextView[] row = (TextView[])entry.getAttachment();
        if (row != null)
        {
            fillRow(row, entry);
            
            // Only cancelled entries are recoloured. The row turns grey and one cause is marked,
            // checked in the order retry, error, failure, then a status code other than 0 or 200.
            if (entry.isCancelled())
            {
                setRowColor(row, Color.LTGRAY);
                if (entry.needsRetry())
                {
                    row[3].setTextColor(Color.RED);
                }
                else if (entry.isErrored())
                {
                    row[3].setTextColor(Color.RED);
                    row[4].setTextColor(Color.RED);
                }
                else if (entry.isFailed())
                {
                    row[0].setTextColor(Color.RED);
                    row[1].setTextColor(Color.RED);
                    row[2].setTextColor(Color.RED);
                    row[3].setTextColor(Color.RED);
                }
                else if (0 < entry.getStatusCode() && 200 != entry.getStatusCode())
                {
                    row[4].setTextColor(Color.YELLOW);
                }
                
                // setRowColor above overwrote the host colour set by fillRow, so the same
                // precedence is applied again.
                if (entry.isTyped() || entry.isLoopbackHost() || entry.isBareHost())
                {
                    row[9].setTextColor(Color.GREEN);
                }
                if (entry.hasBadType(1))
                {
                    row[9].setTextColor(Color.parseColor("#8041D9"));
                }
                if (entry.hasBadType(4))
                {
                    row[9].setTextColor(Color.RED);
                }
                if (entry.hasBadType(2))
                {
                    row[9].setTextColor(Color.YELLOW);
                }
            }
        }
    }
    
    private static void setRowColor(TextView[] row, int color)
    {
        for (TextView text : row)
        {
            text.setTextColor(color);
        }
    }

    /**
     * Fills the totals row. Columns 1 to 3 get the current, peak and total counts, 4 the ON time,
     * 5 and 6 the byte totals, and 7 to 9 the retry, error and fail counts.
     */
    void updateStats(TextView[] row, ConnStats stats)
    {
        row[1].setText("" + stats.current);
        row[2].setText("" + stats.peak);
        row[3].setText("" + stats.total);
        
        // The time only moves while an ON period runs. For example, with onElapsedSeconds 30 and a
        // start 12.5 seconds ago it shows 42s, since 12.5 truncates to 12. A start time not before
        // now leaves the cell unchanged.
        if (0 < onStartMillis)
        {
            long now = System.currentTimeMillis();
            if (onStartMillis < now)
            {
                long elapsed = (now - onStartMillis) / 1000;
                row[4].setText((onElapsedSeconds + elapsed) + "s");
            }
        }
        row[5].setText(StringUtil.formatBytes(stats.requestedBytes, 1000.0, 0, true));
        row[6].setText(StringUtil.formatBytes(stats.receivedBytes, 1000.0, 0, true));
        // A zero count leaves its cell untouched, so the cell keeps its initial 0 or its earlier
        // text and colour.
        if (0 < stats.retryCount)
        {
            row[7].setText("" + stats.retryCount);
            row[7].setTextColor(Color.RED);
        }
        if (0 < stats.errorCount)
        {
            row[8].setText("" + stats.errorCount);
            row[8].setTextColor(Color.RED);
        }
        if (0 < stats.failCount)
        {
            row[9].setText("" + stats.failCount);
            row[9].setTextColor(Color.RED);
        }
    }


    /**
     * Fills the boost row from the primary-request figures. The time in column 4 works as in
     * updateStats but uses the boost timer.
     */
    void updateSessionStats(TextView[] row, ConnStats stats)
    {
        row[3].setText("" +stats.primaryRequests);
        if (0 < connStartMillis)
        {
            long now = System.currentTimeMillis();
            if (connStartMillis < now)
            {
                long elapsed = (now - connStartMillis) / 1000;
                row[4].setText((connElapsedSeconds + elapsed) + "s");
            }
        }
        row[5].setText(StringUtil.formatBytes(stats.requestedBytesPrimary, 1000.0, 0, true));
        row[6].setText(StringUtil.formatBytes(stats.receivedBytesPrimary, 1000.0, 0, true));
    }

    /**
     * Rebinds rows 4 to 11 to the first eight entries, newest first because AddEntryTask inserts
     * at index 0, and blanks the rows that have no entry. Entries further down keep their old
     * attachment until their next tick in handleMessage clears it.
     */
    final void refreshRows()
    {
        int count = entries.size();
        for (int xa = 0; xa < 8; xa++)
        {
            TextView[] row = cells[xa + 4];
            if (count <= xa)
            {
                clearRow(row);
            }
            else
            {
                DownloadRequest entry = (DownloadRequest)entries.get(xa);
                entry.setAttachment(row);
                // The reset to white is needed because paintEntry recolours only cancelled
                // entries, so colours from the row's previous entry would otherwise remain.
                setRowColor(row, Color.WHITE);
                entry.getState();
                paintEntry(entry);
            }
        }
    }

    /**
     * Clears text only, so colours stay until the row is next painted.
     */
    private static void clearRow(TextView[] row)
    {
        for (TextView text : row)
        {
            text.setText("");
        }
    }

    /**
     * Post to the UI thread.   Update the enable state
     */
    public final void postState(ToggleState state, String query, String http)
    {
        // windowView is non-null only from ShowViewTask until hide(), so updates sent outside that
        // span are dropped. Each post method below uses the same guard.
        if (windowView != null)
        {
            handler.post(new UpdateStateTask(this, "XLogView", state, query, http));
        }
    }
    
    /**
     * Post a message to the UI thread.   Update the global toggle
     */
    public final void postToggle(QueueSwitch state, int value)
    {
        if (windowView != null)
        {
            handler.post(new SetToggleTask(this, "XLogView", state, value));
        }
    }
    
    /**
     * Shows the number of listed entries in the boost row's second column.
     */
    final void updateCount()
    {
        cells[2][1].setText("" + entries.size());
    }
    
    /**
     * Post a message to the UI thread.   Add a new entry.
     */
    public final void postAdd(DownloadRequest entry)
    {
        if (windowView != null)
        {
            handler.post(new AddEntryTask(this, "XLogView", entry));
        }
    }


    /**
     * Post a message to the UI thread.   Refresh the values
     */
    public final void postRefresh(DownloadRequest entry)
    {
        if (windowView != null)
        {
            handler.post(new RefreshEntryTask(this, "XLogView", entry));
        }
    }

    /**
     * Post a message to the UI thread.   Update the values for the specified entry.
     */
    public final void postUpdate(DownloadRequest entry, ItemState detail)
    {
        if (windowView != null)
        {
            handler.post(new UpdateEntryTask(this, "XLogView", entry, detail));
        }
    }

    /**
     * Post a message to the UI thread.   Update the boost connection state
     */
    public final void postConnState(BoostState connState)
    {
        if (windowView != null)
        {
            handler.post(new UpdateConnStateTask(this, "XLogView", connState));
        }
    }
    
    /**
     * Post a message to the UI thread.   Update the result label
     */
    public final void postResult(int code, String result)
    {
        if (windowView != null)
        {
            handler.post(new UpdateResultTask(this, "XLogView", code, result));
        }
    }
    
    /**
     * Post a message to the UI thread.
     */
    public final void postStatus(int type, String status)
    {
        if (windowView != null)
        {
            handler.post(new LabelUpdateTask(this, "XLogView", type, status));
        }
    }
    
    
}
