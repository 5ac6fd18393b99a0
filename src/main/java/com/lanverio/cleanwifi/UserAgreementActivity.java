package com.lanverio.cleanwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanverio.app.base.APActivity;

/**
 * Shows the terms of use, opened from the agreement link on the last guide page. The close button
 * finishes it, so the guide page shows again.
 */
public class UserAgreementActivity extends APActivity {

	@Override
	public final String getActivityName() {
		return "UserAgreementActivity";
	}

	private View closeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_agreement);

		TextView agreementText = (TextView) findViewById(R.id.user_agreement_tv);
		agreementText.setText(R.string.user_agreement_text);
		closeButton = findViewById(R.id.user_agreement_close_bt);
		closeButton.setOnClickListener(closeClickListener);
	}

	@Override
	protected void onDestroy() {
		closeButton.setOnClickListener(null);
		super.onDestroy();
	}

	private View.OnClickListener closeClickListener = new UserAgreementCloseListener(this);
}
