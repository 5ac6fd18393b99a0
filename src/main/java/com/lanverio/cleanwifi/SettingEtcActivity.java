/*
 * Settings screen listing license, open-source, privacy policy and version rows. Taps reach
 * onClick, which passes a string id to showPage. The license id opens a reused
 * LicenseDialogFragment. The other two ids push a fragment into content_frame on the back stack,
 * tagged with its title string so a page already shown is found again rather than added twice.
 */
package com.lanverio.cleanwifi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanverio.app.base.APFragmentActivity;
import com.lanverio.cleanwifi.ui.LicenseDialogFragment;
import com.lanverio.cleanwifi.ui.OpensourceFragment;
import com.lanverio.cleanwifi.ui.PrivacyPolicyFragment;
import com.lanverio.cleanwifi.ui.views.TwoLineItemView;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;

public class SettingEtcActivity extends APFragmentActivity implements View.OnClickListener {

	private final String tag = "SettingEtcActivity@" + Integer.toHexString(hashCode());
	
	@Override
	public final String getActivityName() {
		return "SettingEtcActivity";
	}
	
	private ImageButton backButton;
	/**
	 * Set in onCreate; showPage depends on it for both the dialog and the page transactions.
	 */
	FragmentManager fragmentManager;
	private LicenseDialogFragment licenseDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_etc);
		
		TextView pageTitle = (TextView) findViewById(R.id.page_top_tv);
		pageTitle.setText(R.string.setting_etc);
		backButton = (ImageButton) findViewById(R.id.arrow_back_bt);
		
		findViewById(R.id.item_license).setOnClickListener(this);
		findViewById(R.id.item_opensource).setOnClickListener(this);
		findViewById(R.id.item_privacy_policy).setOnClickListener(this);
		TwoLineItemView itemVersion = (TwoLineItemView) findViewById(R.id.item_version);
		// The version row is not clickable and gets no listener; its subtitle shows
		// AgentConfig.getFullVersion().
		itemVersion.setClickable(false);
		itemVersion.setSubtitle(AgentConfig.getFullVersion());
		
		fragmentManager = getSupportFragmentManager();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		backButton.setOnClickListener(backClickListener);
		EventLogger.getInstance(this);
		AnalyticsReporter.addDebugReport(EventLogger.pageEnter(PageName.SettingEtc).toMap());
	}
	
	@Override
	protected void onStop() {
		EventLogger.getInstance(this);
		AnalyticsReporter.addDebugReport(EventLogger.pageExit(PageName.SettingEtc).toMap());
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		backButton.setOnClickListener(null);
		super.onDestroy();
	}

	private View.OnClickListener backClickListener = new SettingEtcBackListener(this);

	@Override
	public void onClick(View v) {
		// Ids other than the three rows are ignored.
		switch (v.getId()) {
		case R.id.item_license:
			showPage(R.string.license);
			break;
		case R.id.item_opensource:
			showPage(R.string.open_source);
			break;
		case R.id.item_privacy_policy:
			showPage(R.string.privacy_policy);
			break;
		}
	}
	
    private void showPage(int pageId) {
    	try {
	        Fragment fragment = null;
	        switch (pageId) {
			case R.string.privacy_policy:
				fragment = fragmentManager.findFragmentByTag(getString(pageId));
				break;
			case R.string.open_source:
				fragment = fragmentManager.findFragmentByTag(getString(pageId));
				break;
			case R.string.license:
				// The dialog instance is created once and shown again on each later tap.
				if (licenseDialog == null) {
					licenseDialog = new LicenseDialogFragment();
				}
				licenseDialog.show(fragmentManager, "licenseDialogFragment");
				return;
			default:
				break;
	        }
	        // A page is placed only if none exists or the one found is neither added nor in the
	        // layout, so tapping a row whose page is showing does nothing.
	        if (fragment == null || (!fragment.isInLayout() && !fragment.isAdded())) {
		        if (fragment == null) {
			        switch (pageId) {
					case R.string.privacy_policy:
						fragment = new PrivacyPolicyFragment();
						break;
					case R.string.open_source:
						fragment = new OpensourceFragment();
						break;
					default:
						break;
			        }
		        }
		        if (fragment != null) {
			        FragmentTransaction t = fragmentManager.beginTransaction();
			        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			        t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
			        t.addToBackStack(null);
			        // The tag getString(pageId) is the key the lookups above use to find this page
			        // on a later tap.
			        t.replace(R.id.content_frame, fragment, getString(pageId));
			        t.commitAllowingStateLoss();
		        }
	        }
    	}catch(Throwable t) {
    		// Any failure while showing a page is logged instead of closing the screen.
    		Logger.logErrorTrace("PROJX", tag, t);
    	}
    }
}
