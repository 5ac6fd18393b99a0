/*
 * A circular status overlay: a ViewGroup that sizes itself from the display, stacks five child
 * views concentrically and drives their animations through one Handler. The runnables and
 * listeners in this package each hold this instance and read and write its package-private flags
 * (ticked, pulsed, expanded, keepRippling, cancelled, animating), which act as their shared state.
 * A typical run shows the views, counts down or pulses, then resets. reset() cancels every posted
 * task and running animation, then starts a 300 ms fade, and ResetAnimationListener restores the
 * defaults once that fade ends.
 */
package com.lanverio.mao.ui2.myfi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import com.lanverio.cleanwifi.R;

public class MyfiOverlay extends ViewGroup {
    final private String logTag = "Myfi",
                   logClass = "MyfiOverlay";
    private final int levelZero = 0, levelOne = 1, levelTwo = 2;
    // reference to the context
    private Context context = null;
    // divisors used if a screen is deemed small
    private final float   smallDivisor = 8.0f,
    // divisors used if a screen is deemed large
                          largeDivisor = 12.0f,
                          ringScale;
    /**
     * This is the shared overlay state. The dot and ring constructors set it to connected when it
     * is null, and OverlayClickListener moves it to clicked and then to AllowedCellular.
     */
    MyfiState state;
    private final long timeoutMs = 7000;
    // defining screen measurements
    private DisplayMetrics metrics = null;
    // helper utilities
    MyfiArcState arcState = new MyfiArcState();
    /**
     * The Handler is bound to the thread that builds the view. Every task is posted through it, so
     * reset() can cancel all of them with removeCallbacks.
     */
    Handler handler = new Handler();
    // overlay views
    StatusDotView     dotView = null;
    MyfiCircleView rippleView = null;
    ProgressRingView    ringView = null;
    MyfiIconView countdownView = null;
    NetworkLabelView  labelView = null;
    // rectangles that define the bounds of each instantiate view
    private RectF innerRect     = null,
                  outerRect     = null,
                  countdownRect = null,
                  labelRect     = null;
    MyfiMarker callback;
    Drawable disconnectedIcon = null;
    // animations used by the overlay
    Animation slideFromRight = null;
    private Animation slideFromLeft  = null;
    Animation fadeIn         = null;
    private Animation resetFadeOut   = null;
    Animation clickFadeOut   = null,
              blinkAnim      = null;
    // flags used for determining animation state
    boolean   ticked = false,
              pulsed = false,
              awaitingTick = false,
              animating    = false,
              cancelled    = false,
              expanded     = false,
              keepRippling = false;
    // animation tick amounts
    int pulseCount = 4,
        tickCount  = 5;

    /**
     * The click listener is attached only to the ring view, in the constructor.
     */
    private View.OnClickListener clickListener = new OverlayClickListener(this);
    // listeners and runnables used by Android's handler ------------------------------------------
    Runnable resetTask, tickTask, fadeTask, pulseTask;
    private Runnable showTask;

    // define sizes for highlight arc
    private float radius;
    /**
     * onSizeChanged sets this to the inner rectangle's width divided by 18, and ProgressRingView
     * reads it when it is sized.
     */
    float strokeWidth;

    public MyfiOverlay(Context context, AttributeSet attributes) {
        super(context, attributes);

        // ringScale is final and declared without an initialiser, so it must be assigned here.
        ringScale  = 0.6f;
        // Each task is created once and reused, so removeCallbacks can match the exact instance
        // that was posted.
        resetTask  = new ResetOverlayRunnable(this);
        showTask  = new ShowViewsRunnable(this);
        tickTask  = new CountdownRunnable(this);
        fadeTask  = new FadeOutRunnable(this);
        pulseTask = new PulseRunnable(this);
        this.context = context;
        // getDrawable(int, Theme) requires API 21; older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            disconnectedIcon = getResources().getDrawable(R.drawable.myfi_disconnected, null);
        }
        else {
            disconnectedIcon = getResources().getDrawable(R.drawable.myfi_disconnected);
        }

        fadeIn  = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(800);

        // Used by reset(); when this 300 ms fade ends, its ResetAnimationListener restores the
        // overlay's defaults.
        resetFadeOut = new AlphaAnimation(1.0f, 0.0f);
        resetFadeOut.setDuration(300);
        resetFadeOut.setAnimationListener(new ResetAnimationListener(this));

        // Started by FadeOutRunnable; when it ends, ClickedFadeListener switches the overlay to
        // the clicked state.
        clickFadeOut = new AlphaAnimation(1.0f, 0.0f);
        clickFadeOut.setDuration(470);
        clickFadeOut.setAnimationListener(new ClickedFadeListener(this));

        // Starts 1.5 of its own widths to the left and settles into place with a mild overshoot
        // (tension 1).
        slideFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                               -1.5f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.0f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.0f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.0f
        );
        slideFromLeft.setDuration(1100);
        slideFromLeft.setInterpolator(new OvershootInterpolator(1));

        // Moves only along the Y axis: it starts 1.5 of its own heights below its place and rises
        // into it over 800 ms, with a stronger overshoot (tension 2.5).
        slideFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                0.0f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.0f,
                                                Animation.RELATIVE_TO_SELF,
                                                1.5f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.0f
        );
        slideFromRight.setDuration(800);
        slideFromRight.setInterpolator(new OvershootInterpolator(2.5f));

        // A 470 ms fade-in that reverses and repeats 10 times, giving 11 passes in all, roughly
        // 5170 ms; CountdownRunnable starts it when the count reaches zero.
        blinkAnim = new AlphaAnimation(0.0f, 1.0f);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        blinkAnim.setDuration(470);
        blinkAnim.setRepeatCount(10);


        // collecting screen measurements
        metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // ui components
        dotView       = new StatusDotView(this, context);
        rippleView    = new MyfiCircleView(this, context);
        ringView      = new ProgressRingView(this, context);
        countdownView = new MyfiIconView(this, context);
        labelView     = new NetworkLabelView(this, context);

        innerRect     = new RectF();
        outerRect     = new RectF();
        countdownRect = new RectF();
        labelRect     = new RectF();

        ringView.setOnClickListener(clickListener);
        // The order in which views are added sets the drawing order, with the ring at the bottom
        // and the label on top; ResetAnimationListener re-adds them in this same order.
        addView(ringView);
        addView(rippleView);
        addView(dotView);
        addView(countdownView);
        addView(labelView);
    }

    /**
     * Because this method is empty, a layout pass where the size has not changed leaves the
     * children where they already are.
     */
    @Override
    protected void onLayout(boolean changed, int pleft, int ptop, int pright, int pbottom) {
        // children are laid out in onSizeChanged
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size comes from the full display. For example, a
        // 1080x1920 portrait normal screen gives a radius of 1080/8 = 135 and a 270x270 view,
        // while a large screen gives 1080/12 = 90 and a 180x180 view.
        int width      = metrics.widthPixels,
            height     = metrics.heightPixels;
        if (width <= height) {
            if (isLargeScreen(context)) {
                radius = (float)width / largeDivisor;
            }
            else {
                radius = (float)width / smallDivisor;
            }
        }
        else {
            if (isLargeScreen(context)) {
                radius = (float)height / largeDivisor;
            }
            else {
                radius = (float)height / smallDivisor;
            }
        }
        // The cast applies before the doubling, so a radius of 135.6 measures as 270.
        setMeasuredDimension((int) radius * 2, (int) radius * 2);
    }

    private static boolean isLargeScreen(Context context) {
        // screenLayout packs other flags too, so it is masked before comparing; both the large and
        // xlarge size buckets count as large.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large  = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    protected void onSizeChanged(int pW, int pH, int poldW, int poldH) {
        super.onSizeChanged(pW, pH, poldW, poldH);
        // Worked example with radius 135: parentRadius is 81, labelTop is 68.04 and ringTop is
        // 147.96, which gives a countdown box from 75.84 to 211.92 vertically and a stroke width
        // of 162/18 = 9.
        float
        parentRadius = (radius * ringScale),
              labelTop = 84.0f * parentRadius / 100.0f,
              ringTop  = radius + parentRadius - labelTop;
        float countdownTop = ringTop - labelTop - (6.0f * labelTop / 100.0f);
        float countdownBottom = ringTop + labelTop - (6.0f * labelTop / 100.0f);
        // The inner circle is centred on the view's centre; the ripple and the dot share it.
        innerRect.set(radius - parentRadius,
                radius - parentRadius,
                radius + parentRadius,
                radius + parentRadius);
        strokeWidth = innerRect.width() / 18.0f;
        // Growing the rectangle by the stroke width on every side lets the ring's stroke sit
        // around the inner circle.
        outerRect.set(innerRect.left - strokeWidth,
                innerRect.top - strokeWidth,
                innerRect.right + strokeWidth,
                innerRect.bottom + strokeWidth);
        // The countdown box is 2 * labelTop wide and 2 * labelTop tall, shifted up by 6% of
        // labelTop.
        countdownRect.set(radius - labelTop, countdownTop, radius + labelTop, countdownBottom);
        // The label takes the lower half of the countdown box: its top moves down by half the box
        // width, for example 75.84 + 68.04 = 143.88.
        labelRect.set(countdownRect.left, countdownRect.top + (50.0f * countdownRect.width() / 100.0f),
                countdownRect.right, countdownRect.bottom);
        // Each layout call truncates the bounds to ints and triggers the child's onSizeChanged;
        // ProgressRingView reads strokeWidth there, which is why strokeWidth is computed before
        // this point.
        rippleView.layout((int) innerRect.left,
                          (int) innerRect.top,
                          (int) innerRect.right,
                          (int) innerRect.bottom);
        dotView.layout((int) innerRect.left,
                       (int) innerRect.top,
                       (int) innerRect.right,
                       (int) innerRect.bottom);
        ringView.layout((int) outerRect.left,
                        (int) outerRect.top,
                        (int) outerRect.right,
                        (int) outerRect.bottom);
        countdownView.layout((int) countdownRect.left,
                             (int) countdownRect.top,
                             (int) countdownRect.right,
                             (int) countdownRect.bottom);
        labelView.layout((int) labelRect.left,
                         (int) labelRect.top,
                         (int) labelRect.right,
                         (int) labelRect.bottom);
    }

    /**
     * Does nothing unless the arc is animating. Otherwise it clears the flags, cancels all five
     * tasks and every running animation, then fades the whole overlay out.
     */
    public final void reset() {
        if (arcState.animating) {
            // keepRippling is cleared before the animations are cleared, so RepeatingSetListener
            // does not restart the ripple when its pass ends.
            keepRippling = false;
            ticked = false;
            pulsed = false;
            awaitingTick = false;
            // Removing the posted tasks stops a pending tick, pulse, fade or show from firing
            // during or after the fade.
            handler.removeCallbacks(resetTask);
            handler.removeCallbacks(showTask);
            handler.removeCallbacks(pulseTask);
            handler.removeCallbacks(tickTask);
            handler.removeCallbacks(fadeTask);
            clearAnimation();
            for (int i = 0, n = getChildCount(); i < n; i++) {
                View child = getChildAt(i);
                child.clearAnimation();
            }
            // With cancelled false, ResetAnimationListener carries out the full restore when the
            // fade ends.
            cancelled = false;
            startAnimation(resetFadeOut);
        }
    }
}
