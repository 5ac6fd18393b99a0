/*
 * A full-screen popup that slides a horizontal background picker up from the bottom of the screen
 * over a backdrop that fades in. show() reads the user's saved picture name and the starting
 * selection, parks the container below the screen, and posts ShowPopupRunnable to animate it in.
 * hide() slides the container out, and HideAnimationListener then dismisses the window. Both set
 * animating at their start, and the animation listeners clear it, so a show or hide called while
 * it is set does nothing. Thumbnail taps and button taps reach callback through
 * BgItemClickListener and PickerClickListener.
 */
package com.lanverio.cleanwifi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.UiPrefs;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public final class HomeBgPickerPopup extends PopupWindow {
    final String tag = "HomeBgPickerPopup@" + Integer.toHexString(hashCode());

    Activity activity;

    HListView listView;

    View container;

    View backView;

    String bgFile;

    /**
     * This is the position of the chosen entry in getBackgrounds(). The adapter reads it to paint
     * the masks, and the OK button reports it.
     */
    int selectedIndex = 0;

    /**
     * The container's resting Y is computed by ShowPopupRunnable on the first show and reused
     * afterwards, because any value above 0 skips the recomputation.
     */
    float targetY = 0;

    boolean animating = false;

    BgPickerCallback callback;

    private BgPickerAdapter adapter;

    public HomeBgPickerPopup(Activity activity) {
        // MATCH_PARENT in both directions lets the backdrop cover the whole window.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;

        View v = View.inflate(this.activity, R.layout.home_bgpicker, null);

        ((TextView) v.findViewById(R.id.bgpicker_title_layer)).setText(R.string.set_homebg);

        this.backView = v.findViewById(R.id.bgpicker_back);
        this.container = v.findViewById(R.id.bgpicker_container);
        this.listView = (HListView) v.findViewById(R.id.bgpicker_hlist_view);
        adapter = new BgPickerAdapter(this);
        listView.setAdapter(adapter);

        // Both buttons share one listener, which tells them apart by view id.
        v.findViewById(R.id.dialog_button_o).setOnClickListener(buttonListener);
        v.findViewById(R.id.dialog_button_x).setOnClickListener(buttonListener);

        this.setContentView(v);
    }

    /**
     * The list is built once, on first request, and shared by every popup and adapter; list
     * positions are the indexes used everywhere else.
     */
    private static ArrayList<BackgroundItem> backgrounds;

    public final static ArrayList<BackgroundItem> getBackgrounds() {
        if (backgrounds == null) {
            backgrounds = new ArrayList<BackgroundItem>();
            // The first seven entries are solid ARGB colors, and the next four are asset pictures.
            // The last entry has neither a color nor a file, and the click handler treats it as
            // "+".
            backgrounds.add(new BackgroundItem(0xff81c784, "", "GREEN"));
            backgrounds.add(new BackgroundItem(0xffffd54f, "", "AMBER"));
            backgrounds.add(new BackgroundItem(0xff689f38, "", "GRASS"));
            backgrounds.add(new BackgroundItem(0xff64b5f6, "", "BLUE"));
            backgrounds.add(new BackgroundItem(0xff0097a7, "", "CYAN"));
            backgrounds.add(new BackgroundItem(0xff5d4037, "", "BROWN"));
            backgrounds.add(new BackgroundItem(0xff455a64, "", "BLUE GRAY"));
            backgrounds.add(new BackgroundItem(0, "runway.jpg", "Run way"));
            backgrounds.add(new BackgroundItem(0, "dryflower.jpg", "Dry Flower"));
            backgrounds.add(new BackgroundItem(0, "summerwind.jpg", "Summer Wind"));
            backgrounds.add(new BackgroundItem(0, "wewantsummer.jpg", "We want Summer"));
            backgrounds.add(new BackgroundItem(0, "", "Yours"));
        }
        return backgrounds;
    }

    /**
     * This compares against the list built by getBackgrounds, so that list must already exist.
     * With its 12 entries, only index 11 returns true.
     */
    public final static boolean isLastItem(int i) {
        return i == backgrounds.size() - 1;
    }

    @SuppressLint("NewApi")
    public final void show(View parent) {
        try {
            // The call does nothing when there is no parent, when the popup is already showing, or
            // while an animation is running.
            if (parent != null && !isShowing() && !animating) {
                bgFile = AgentPrefs.getTextU101();

                animating = true;
                // The starting selection comes from UiPrefs, and setSelection scrolls the list to
                // it.
                selectedIndex = UiPrefs.getRandomIndex();
                listView.setSelection(selectedIndex);
                // The backdrop starts transparent, and ShowPopupRunnable fades it in.
                backView.setAlpha(0);

                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Window window = activity.getWindow();
                Rect appFrame = new Rect();
                Rect realFrame = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(appFrame);
                window.getDecorView().getGlobalVisibleRect(realFrame);
                // y is the top gap and z the bottom difference between the visible frame and the
                // decor view's rectangle, and o keeps the larger of the two. For example, appFrame
                // 48..1776 and realFrame 0..1920 give y 48, z -144 and o 48.
                int y = appFrame.top - realFrame.top;
                int z = appFrame.bottom - realFrame.bottom;
                int o = z > y ? z : y;

                Point screen = new Point();
                wm.getDefaultDisplay().getSize(screen);

                // getRealSize needs API 17. When the real height exceeds the reported size, the
                // container starts below that larger height instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point real = new Point();
                    wm.getDefaultDisplay().getRealSize(real);
                    if (real.y > screen.y) {
                        screen.y = real.y;
                    }
                }

                // The container is parked at screen height, just off the bottom, before the window
                // appears.
                container.setY(screen.y);

                this.showAtLocation(parent, Gravity.TOP, 0, 0);
                // The work is posted so it runs after layout, when the container's measured height
                // is known.
                parent.post(new ShowPopupRunnable(this, appFrame, realFrame, o));
            }
        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", tag, e);
        }
    }

    public final void hide() {
        if (!isShowing()) return;
        if (animating) return;
        if (activity == null || container == null || backView == null) return;

        // animating is set before the animations start, so further hide or show calls return early
        // until HideAnimationListener clears it.
        animating = true;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point screen = new Point();
        wm.getDefaultDisplay().getSize(screen);

        container.animate().cancel();
        // HideAnimationListener stays attached to the container's animator. ShowPopupRunnable
        // clears it with setListener(null), so the next slide-in does not dismiss the popup.
        container.animate().y(screen.y).setDuration(300).setInterpolator(new DecelerateInterpolator())
                .setListener(new HideAnimationListener(this)).start();

        backView.animate().cancel();
        backView.animate().alpha(0).setDuration(100).start();
    }

    /**
     * Unlike hide(), this also reports onDismissed to the callback.
     */
    public final void cancel2() {
        hide();

        if (callback != null) {
            callback.onDismissed();
        }
    }

    public final void setCallback(BgPickerCallback callback) {
        this.callback = callback;
    }

    private View.OnClickListener buttonListener = new PickerClickListener(this);
}
