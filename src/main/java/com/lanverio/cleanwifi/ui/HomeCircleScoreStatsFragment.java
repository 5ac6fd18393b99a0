package com.lanverio.cleanwifi.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.scan.db.DailyCleanRecord;
import com.lanverio.mao.agent.scan.db.DailySummaryDatabase;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.log.Logger;

/**
 * Circle that shows today's score, the number of bad Wi-Fi networks cleaned (disconnected or
 * blocked) today. The circle grows in, then the texts appear and the score counts up. A tap on the
 * active circle presses it in, and on release it counts the score up again from today's data.
 */
public final class HomeCircleScoreStatsFragment extends Fragment {
    final String tag = "HomeCircleScoreStats@" + Integer.toHexString(hashCode());

    TextView scoreText;
    View circleView;
    View textGroup;
    View touchText;
    boolean active = false;

    private ValueAnimator counter;
    private View.OnClickListener circleClickListener = new ScaleClickListener(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_circle_score_stats, container, false);
        circleView = view.findViewById(R.id.score_circle);
        scoreText = (TextView) view.findViewById(R.id.score_tv);
        textGroup = view.findViewById(R.id.score_text_group);
        touchText = view.findViewById(R.id.score_touch_tv);
        circleView.setOnClickListener(circleClickListener);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The circle grows in from nothing; the texts wait for the reveal to end.
        active = false;
        scoreText.setText("0");
        textGroup.setAlpha(0.0f);
        touchText.setAlpha(0.0f);
        circleView.setScaleX(0.0f);
        circleView.setScaleY(0.0f);
        circleView.animate().cancel();
        circleView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new RevealEndListener(this))
                .start();
    }

    @Override
    public final void onStop() {
        active = false;
        circleView.animate().cancel();
        if (counter != null) {
            counter.cancel();
        }
        super.onStop();
    }

    /**
     * Today's cleaned count, 0 when there is no record for today.
     */
    final int loadScore() {
        try {
            String today = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            DailyCleanRecord r = DailySummaryDatabase.getInstance(getActivity()).getSummary(today);
            if (r != null) {
                return r.disconnectedApNum + r.zombieApNum;
            }
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", tag, t);
        }
        return 0;
    }

    final void showScore() {
        textGroup.animate().alpha(1.0f).setDuration(300).start();
        touchText.animate().alpha(1.0f).setDuration(300).setStartDelay(200).start();
        if (counter != null) {
            counter.cancel();
        }
        int score = loadScore();
        counter = ValueAnimator.ofInt(0, score);
        // about 40 ms a step, between 0.3 and 1.5 s
        counter.setDuration(Math.max(300, Math.min(1500, score * 40)));
        counter.setInterpolator(new DecelerateInterpolator());
        counter.addUpdateListener(new CounterUpdateListener(this));
        counter.start();
    }

    /**
     * The circle has grown in: it takes taps from now on and the score is shown.
     */
    static void onRevealAnimationEnd(HomeCircleScoreStatsFragment panel) {
        if (panel.getView() == null) {
            return;
        }
        panel.active = true;
        panel.showScore();
    }

    /**
     * The pressed circle springs back, is enabled again at the end, and the score is counted anew.
     */
    static void onScaleAnimationEnd(HomeCircleScoreStatsFragment panel) {
        if (panel.getView() == null) {
            return;
        }
        panel.circleView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(220)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new EnableButtonListener(panel))
                .start();
        panel.showScore();
    }
}
