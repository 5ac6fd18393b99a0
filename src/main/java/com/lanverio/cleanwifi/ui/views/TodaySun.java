/*
 * Animated header card that shows a sun graphic with the date for today or yesterday. All parts
 * start hidden and the sun starts at half size. show and hide set the today flag, and
 * startHideOrShow then either fades the sun out and hands off to TodaySunFadeOutListener or calls
 * showContent directly. showContent writes the date and pops the sun in, and its animator is kept
 * in animators so that cancelAnimators can stop it. animating is raised when a transition starts
 * and is reported by isAnimating.
 */
package com.lanverio.cleanwifi.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class TodaySun extends FrameLayout {
    private View sunView;
    View sunshineView;
    TextView dateText;
    View descView;
    TextView todayText;
    private boolean today;
    CompletionListener listener;
    final String TAG;
    boolean animating;
    ArrayList animators;

    public TodaySun(Context context) {
        this(context, (AttributeSet)null, 0);
    }

    public TodaySun(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodaySun(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.TAG = "TodaySun@" + Integer.toHexString(this.hashCode());
        this.animating = false;
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.today_sun, this, true);
        this.sunView = this.findViewById(R.id.stat_today_sun);
        this.sunshineView = this.findViewById(R.id.stat_today_sunshine);
        this.dateText = (TextView)this.findViewById(R.id.stat_today_sun_date);
        this.descView = this.findViewById(R.id.stat_today_sun_desc);
        this.todayText = (TextView)this.findViewById(R.id.stat_today_sun_today);
        // This matches the state the fade-out leaves behind, so the first show goes straight to
        // showContent.
        this.sunView.setAlpha(0.0F);
        this.sunView.setScaleX(0.5F);
        this.sunView.setScaleY(0.5F);
        this.sunshineView.setAlpha(0.0F);
        this.dateText.setAlpha(0.0F);
        this.descView.setAlpha(0.0F);
        this.todayText.setAlpha(0.0F);
        this.animators = new ArrayList();
    }

    public final void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    public final void hide() {
        // today = false makes the next showContent label the date as yesterday.
        this.today = false;
        this.startHideOrShow();
    }

    public final void show() {
        this.today = true;
        this.startHideOrShow();
    }

    public final boolean isAnimating() {
        return this.animating;
    }

    private void startHideOrShow() {
        this.animating = true;
        // Stops running fade-ins before a new transition starts.
        this.cancelAnimators();
        // An alpha above zero means the sun is at least partly shown, so it is shrunk and faded
        // out over 150 ms first; otherwise the content is shown at once.
        if(this.sunView.getAlpha() > 0.0F) {
            // View.animate() returns the same animator for the view each time, so the 100 ms start
            // delay left by a fade-in is reset to 0 here.
            this.sunView.animate().setStartDelay(0L).alpha(0.0F).scaleX(0.5F).scaleY(0.5F).setDuration(150L).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new TodaySunFadeOutListener(this));
        } else {
            this.showContent();
        }

    }

    final void showContent() {
        this.animating = true;
        Calendar date = Calendar.getInstance();
        if(!this.today) {
            // Field 5 is DAY_OF_MONTH; add crosses month and year boundaries, so March 1 becomes
            // the last day of February.
            date.add(5, -1);
            this.todayText.setText(R.string.yesterday);
        } else {
            this.todayText.setText(R.string.today);
        }

        // MONTH (field 2) counts from zero, hence the +1; field 7 is DAY_OF_WEEK in LONG style
        // (2), so a Tuesday, March 5 reads "3.5 Tuesday" in English.
        this.dateText.setText(date.get(2) + 1 + "." + date.get(5) + " " + date.getDisplayName(7, 2, Locale.getDefault()));
        ViewPropertyAnimator va = this.sunView.animate();
        // Because animate() returns the view's single animator, the list can hold the same object
        // several times until cancelAnimators clears it.
        this.animators.add(va);
        va.alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(400L).setStartDelay(100L).setInterpolator(new AnticipateOvershootInterpolator()).setListener(new TodaySunFadeInListener(this)).start();
    }

    public final void cancelAnimators() {
        Iterator i = this.animators.iterator();

        ViewPropertyAnimator animator;
        while(i.hasNext()) {
            animator = (ViewPropertyAnimator)i.next();
            animator.cancel();
            Logger.logDebug("PROJX", TAG, "animation canceled:" + animator.hashCode());
        }

        this.animators.clear();
    }
}
