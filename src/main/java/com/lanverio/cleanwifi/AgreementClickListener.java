/*
 * Opens the user agreement screen when the agreement text on the last guide page is tapped,
 * starting it from the guide activity's stored context.
 */
package com.lanverio.cleanwifi;

import android.content.Intent;
import android.view.View;

final class AgreementClickListener implements View.OnClickListener {

	AgreementClickListener(GuidePageFragment fragment) {
        this.fragment = fragment;
	}

    final GuidePageFragment fragment;

	@Override
	public final void onClick(View v) {
        Intent intent = new Intent(fragment.activity.context, UserAgreementActivity.class);
        fragment.activity.context.startActivity(intent);
	}
}
