/*
 * Popup window showing a title and a close button. It is built from its own layout at match-parent
 * size. showAt then resizes it to a fixed density-scaled box and places it just below and to the
 * right of a touch point, logging rather than throwing any failure. The close button goes through
 * PopupCloseListener to dismissIfShowing.
 */
package com.lanverio.cleanwifi.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;

public final class TodayHistoryPopup extends PopupWindow {

    private final String tag = "TodayHistoryPopup@" + Integer.toHexString(this.hashCode());
    private View.OnClickListener closeListener = new PopupCloseListener(this);
    private Context context;
    private TextView titleView;

    public TodayHistoryPopup(Context context) {
        // The initial match-parent size is replaced by showAt before each display.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        View popup = View.inflate(this.context, R.layout.popup_today, null);
        titleView = (TextView) popup.findViewById(R.id.popup_title);
        popup.findViewById(R.id.popup_msg);
        Button closeButton = (Button) popup.findViewById(R.id.close);
        closeButton.setOnClickListener(this.closeListener);
        setContentView(popup);
    }

    public final void showAt(View anchor, Point touchPoint) {
        // A null anchor means nothing is shown.
        if (anchor == null) {
            return;
        }
        try {
            WindowManager windowManager =
                    (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Point screenSize = new Point();
            windowManager.getDefaultDisplay().getSize(screenSize);
            // 200 by 150 dp converted to pixels; at density 2.0 this gives 400 by 300 px.
            int width= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, this.context.getResources().getDisplayMetrics()) ;
            int height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, this.context.getResources().getDisplayMetrics());
            setWidth(width);
            setHeight(height);
            // Set before showAtLocation so it applies to this showing.
            setFocusable(true);
            // Placed 30 px to the right of and below the touch point.
            showAtLocation(anchor, Gravity.NO_GRAVITY,
                    touchPoint.x + 30, touchPoint.y + 30);
        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", tag, e);
        }
    }

    public final void dismissIfShowing() {
        // Calling this when the popup is not showing does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }
}
