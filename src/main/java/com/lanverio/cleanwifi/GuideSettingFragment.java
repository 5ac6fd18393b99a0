/*
 * Shows the single setup page after the agreement, where the user picks between the LQ and MQ
 * choices and then confirms. The two radio buttons are driven only by clicks on their surrounding
 * groups, so this fragment keeps exactly one of them checked after any group click. On each start,
 * the welcome groups and the confirm button animate in one after another. The confirm click calls
 * StartingGuide2Activity.finishSetup, which reads the choice back through isLqSelected.
 */
package com.lanverio.cleanwifi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RadioButton;

public final class GuideSettingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Used when the framework recreates the page; onAttach takes the activity.
	 */
	public GuideSettingFragment() {
	}

	/**
	 * Used for the first creation. On recreation the empty constructor runs and onAttach sets the
	 * activity instead.
	 */
	public GuideSettingFragment(StartingGuide2Activity activity) {
		this.activity = activity;
	}

	StartingGuide2Activity activity;

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a StartingGuide2Activity, or this cast fails.
		activity = (StartingGuide2Activity) context;
	}

	private View welcomeGroup1;
	private View welcomeGroup2;
	private float welcomeY;
	private View completeButton;
	private RadioButton lqRadio;
	private RadioButton mqRadio;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with the host's activity field as context and no parent, so the host's onCreate
		// must have set that field before this view is created.
		View view = View.inflate(this.activity.activity, R.layout.page_guide_setting1, null);

		lqRadio = (RadioButton) view.findViewById(R.id.radio_lq);
		mqRadio = (RadioButton) view.findViewById(R.id.radio_mq);
		// The radio buttons ignore direct taps. Taps on their group rows go to onClick, which
		// checks one and clears the other.
		lqRadio.setClickable(false);
		mqRadio.setClickable(false);
		completeButton = view.findViewById(R.id.complete_bt);
		completeButton.setOnClickListener(this);
		view.findViewById(R.id.radio_lq_group).setOnClickListener(this);
		view.findViewById(R.id.radio_mq_group).setOnClickListener(this);

		welcomeGroup1 = view.findViewById(R.id.starting_welcome_g1);
		welcomeGroup2 = view.findViewById(R.id.starting_welcome_g2);
		// Taken at inflate time, before layout, so it is still 0; onStart animates the group back
		// to its laid-out place (translation 0) from its offset start.
		welcomeY = welcomeGroup1.getY();
		return view;
	}

	@Override
	public final void onStart() {
		super.onStart();

		// The start values are reset on every onStart, so the entrance animation plays again each
		// time the page becomes visible.
		welcomeGroup1.setAlpha(0f);
		welcomeGroup1.setScaleX(0.5f);
		welcomeGroup1.setScaleY(0.5f);
		welcomeGroup1.setTranslationY(150);
		welcomeGroup2.setAlpha(0f);
		completeButton.setAlpha(0);

		// The animations are staggered by their start delays: the first group begins at 220 ms and
		// runs 550 ms, the second group fades in from 520 ms, and the button fades in from 720 ms.
		welcomeGroup1.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0).setDuration(550).setStartDelay(220)
				.setInterpolator(new AnticipateOvershootInterpolator()).start();

		welcomeGroup2.animate().alpha(1f).setDuration(350).setStartDelay(520).setInterpolator(new AccelerateInterpolator()).start();
		completeButton.animate().alpha(1f).setDuration(350).setStartDelay(720).setInterpolator(new AccelerateInterpolator()).start();
	}

	/**
	 * Returns false when neither radio is checked, so finishSetup then stores MQ.
	 */
	public final boolean isLqSelected() {
		return lqRadio.isChecked();
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_lq_group:
			lqRadio.setChecked(true);
			mqRadio.setChecked(false);
			break;
		case R.id.radio_mq_group:
			lqRadio.setChecked(false);
			mqRadio.setChecked(true);
			break;
		case R.id.complete_bt:
			activity.finishSetup();
			break;
		}
	}

}
