/*
 * Shows an update notice built on SimpleDialogFragment, with a don't-show-again check box. The
 * message is chosen by an agent option and by text support. shouldShowPrompt gates the dialog by
 * launch count, and the button records the check box choice before dismissing.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.util.TextCleaner;

public final class UpdateDialogFragment extends SimpleDialogFragment {

    private final String tag = "DialogUpdate@" + Integer.toHexString(this.hashCode());

    public UpdateDialogFragment() {
    }

    public static boolean shouldShowPrompt() {
        // True for every launch count except exactly 3.
        return 3 != UiPrefs.getLaunchCount();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.setTitleRes(R.string.notice_en_cap);
        this.setButtonVisibility(true, false);
        this.setButtonRowHidden(true);
        this.setMessageGravity(Gravity.LEFT);
        Logger.logInfo("PROJX", this.tag, "AgentPreference.isXProxyEnabled()----" + AgentPrefs.isOptionXC2());
        // update_pop_3 needs both the XC2 option and TextCleaner support for the activity. If
        // either is missing, update_pop_3_1 is shown.
        if (AgentPrefs.isOptionXC2() && TextCleaner.isSupported(this.activity)) {
            this.setSpannedMessage(Html.fromHtml(this.getString(R.string.update_pop_3)));
        } else {
            this.setSpannedMessage(Html.fromHtml(this.getString(R.string.update_pop_3_1)));
        }
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Override
    protected final void onButtonClick(View view) {
        // The prompt is marked shown only when the box is checked, and the dialog closes either
        // way.
        if (this.dontShowAgainBox.isChecked()) {
            UiPrefs.markPromptShown();
        }
        this.dismiss();
    }
}
