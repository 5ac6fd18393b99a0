/*
 * A horizontal row of dots, one per page, that marks the current page with the active drawable and
 * all other pages with the inactive one. The page count, dot size, spacing and drawables come from
 * styled attributes. App-provided solid and outlined circle drawables fill in for any drawable the
 * attributes leave out. The setters update the page state and redraw the area recorded in
 * onSizeChanged. onMeasure sizes the view to fit exactly one row of dots.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.StyleableIds;

public class PageIndicatorView extends View {

    private int currentPage;
    private int pageCount;

    private Drawable activeDrawable;
    private Drawable inactiveDrawable;

    private float dotSize;
    private float dotSpacing;

    private int viewWidth;
    private int viewHeight;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.PageIndicator, 0, 0);

        try {
            // Defaults are 1 page, 20 px dots and 10 px spacing, which applies when the layout
            // sets none.
            this.pageCount = a.getInt(0, 1);
            this.activeDrawable = a.getDrawable(3);
            this.inactiveDrawable = a.getDrawable(4);
            this.dotSize = a.getDimension(1, 20);
            this.dotSpacing = a.getDimension(2, 10);
        } finally {
            a.recycle();
        }

        if (this.activeDrawable == null) {
            // From Lollipop on, the overload that takes a theme is used with a null theme; earlier
            // versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.activeDrawable =
                        this.getContext().getResources().getDrawable(
                                R.drawable.indicator_circle_solid, null);
            } else {
                this.activeDrawable =
                        this.getContext().getResources().getDrawable(
                                R.drawable.indicator_circle_solid);
            }
        }

        if (this.inactiveDrawable == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.inactiveDrawable =
                        this.getContext().getResources().getDrawable(
                                R.drawable.indicator_circle_stroke, null);
            } else {
                this.inactiveDrawable =
                        this.getContext().getResources().getDrawable(
                                R.drawable.indicator_circle_stroke);
            }

        }

        this.currentPage = 0;
    }

    public final int getCurrentPage() {
        return this.currentPage;
    }

    public final void setCurrentPage(int currentPage) {

        this.currentPage = currentPage;
        this.clampPage();
    }

    public final void setPageCount(int pages) {

        this.pageCount = pages;
        this.clampPage();
    }

    /**
     * Caps currentPage at pageCount and applies no lower bound. onDraw marks a dot active only
     * when its index equals currentPage exactly.
     */
    private void clampPage() {

        this.currentPage = Math.min(this.currentPage, this.pageCount);

        // Redraws the area recorded in onSizeChanged; before the first size change both values are
        // 0.
        this.invalidate(0, 0, this.viewWidth, this.viewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // n dots need n * (size + spacing) - spacing, since there is no gap after the last dot.
        // With 4 pages, size 20 and spacing 10, that is 110 px plus padding, capped at the
        // available width.
        int wDesired = getPaddingLeft() + getPaddingRight() + (int) (pageCount * (dotSize + dotSpacing) - dotSpacing);
        int hDesired = getPaddingTop() + getPaddingBottom()+ (int)dotSize;

        int wAvailable = MeasureSpec.getSize(widthMeasureSpec);
        int hAvailable = MeasureSpec.getSize(heightMeasureSpec);

        // The spec size caps the desired size whatever the spec mode, so a zero spec size gives a
        // zero measurement.
        int wMeasure = Math.min(wDesired, wAvailable);
        int hMeasure = Math.min(hDesired, hAvailable);

        setMeasuredDimension(wMeasure, hMeasure);
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        this.viewWidth = w;
        this.viewHeight = h;

        super.onSizeChanged(w, h, old_w, old_h);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A single page, or none, draws no dots at all.
        if (this.pageCount > 1) {
            int x;

            for (int i = 0; i < this.pageCount; i++) {

                // Dot i starts at paddingLeft + i * (size + spacing); with size 20 and spacing 10
                // the dots start at 0, 30, 60 and 90 px after the padding.
                x = (int) (getPaddingLeft() + i * (dotSize + dotSpacing));

                if (this.currentPage == i) {
                    // Bounds are set just before each draw because the same two drawables are
                    // reused for every dot.
                    this.activeDrawable.setBounds(x, getPaddingTop(), (int) (x + this.dotSize), (int) (getPaddingTop() + this.dotSize));
                    this.activeDrawable.draw(canvas);
                } else {
                    this.inactiveDrawable.setBounds(x, getPaddingTop(), (int) (x + this.dotSize), (int) (getPaddingTop() + this.dotSize));
                    this.inactiveDrawable.draw(canvas);
                }
            }
        }

        super.onDraw(canvas);
    }
}
