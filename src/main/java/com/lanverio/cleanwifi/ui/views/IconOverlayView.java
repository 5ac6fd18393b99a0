/*
 * Overlay that draws a small icon just left of each registered label. addItem sorts labels into
 * two lists by their segment: one with an ANS record, or one marked as in a car. onDraw then
 * stamps the matching drawable beside each label. Both icons share one rectangle, which is sized
 * from the first icon and moved for every draw. clearItems empties both lists so the trace can
 * refill them.
 */
package com.lanverio.cleanwifi.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.lanverio.cleanwifi.R;

import java.util.ArrayList;

final class IconOverlayView extends View {
    final TodayTrace owner;
    private RectF bounds;
    private ArrayList myfiItems = new ArrayList();
    private ArrayList subwayItems = new ArrayList();
    private Drawable myfiIcon;
    private Drawable subwayIcon;
    private Rect iconBounds;
    private Paint strokePaint;

    @SuppressLint({"NewApi"})
    public IconOverlayView(TodayTrace trace, Context context) {
        super(context);
        this.owner = trace;
        // On API 21 and later, the two-argument getDrawable is called with no theme; older
        // releases only have the one-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            this.myfiIcon = getResources().getDrawable(R.drawable.ic_myfi_in_today, null);
            this.subwayIcon = getResources().getDrawable(R.drawable.ic_subway_in_today, null);
        } else {
            this.myfiIcon = getResources().getDrawable(R.drawable.ic_myfi_in_today);
            this.subwayIcon = getResources().getDrawable(R.drawable.ic_subway_in_today);
        }
        // Size comes from the first icon only, and the second icon is drawn into the same box.
        this.iconBounds = new Rect(0, 0, this.myfiIcon.getIntrinsicWidth(), this.myfiIcon.getIntrinsicHeight());
        this.strokePaint = new Paint(1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5.0f);
        this.strokePaint.setColor(889126912);
    }

    public final void clearItems() {
        this.myfiItems.clear();
        this.subwayItems.clear();
        invalidate();
    }

    /**
     * A segment with an ANS record gets the first icon even if it is also in a car; a segment with
     * neither flag is not added at all. postInvalidate may be called from any thread, unlike the
     * plain invalidate in clearItems.
     */
    public final void addItem(TodayItemView item) {
        if (item.item.hasAnsRecord) {
            this.myfiItems.add(item);
            postInvalidate();
        } else if (item.item.inCar) {
            this.subwayItems.add(item);
            postInvalidate();
        }
    }

    protected final void onDraw(Canvas canvas) {
        int x;
        int y;
        for (TodayItemView item : (ArrayList<TodayItemView>) this.myfiItems) {
            // Icon's right edge touches the label's left edge and it is centred vertically; a
            // label with top 100 and height 40 and a 24-pixel icon gives y = 108.
            x = item.getLeft() - this.iconBounds.width();
            y = item.getTop() + ((item.getHeight() - this.iconBounds.height()) / 2);
            // offsetTo moves the shared rectangle without changing its size, so each draw reuses
            // the same box.
            this.iconBounds.offsetTo(x, y);
            this.myfiIcon.setBounds(this.iconBounds);
            this.myfiIcon.draw(canvas);
        }
        for (TodayItemView item2 : (ArrayList<TodayItemView>) this.subwayItems) {
            x = item2.getLeft() - this.iconBounds.width();
            y = item2.getTop() + ((item2.getHeight() - this.iconBounds.height()) / 2);
            this.iconBounds.offsetTo(x, y);
            this.subwayIcon.setBounds(this.iconBounds);
            this.subwayIcon.draw(canvas);
        }
        super.onDraw(canvas);
    }

    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.bounds = new RectF(0.0f, 0.0f, (float) w, (float) h);
    }
}
