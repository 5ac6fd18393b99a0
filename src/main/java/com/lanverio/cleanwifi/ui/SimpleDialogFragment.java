/*
 * Dialog fragment built on a custom layout with a title, a message, a "don't show again" check box
 * and two button rows: text OK/cancel buttons and icon O/X buttons. Each setter stores its value
 * in a field and, if the views already exist, applies it at once. onCreateDialog creates the views
 * and onStart re-applies every stored value, so setters may be called before the dialog is shown.
 * Button clicks reach onButtonClick through DialogClickListener, and check changes reach
 * notifyCheckChanged through DontShowAgainListener. From there the registered action and check
 * listeners are notified, and dismissal is reported to the dismiss listener.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;

/**
 * 기본설정으로 사용자가 임의의 제목, 본문, 버튼텍스트를 설정할 수 있다. 다이얼로그창의 맨 아래에 "다시 표시하지 않습니다" 를 포함하고 있다.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Set in onAttach and kept in a protected field for subclasses.
     */
    protected Activity activity;

    protected CharSequence titleText;
    protected CharSequence messageText;
    protected CharSequence okText;
    protected CharSequence cancelText;

    /**
     * Deferred string resource ids, held only while no activity is attached; 0 means nothing is
     * pending and the matching text field is used instead.
     */
    private int titleResId = 0;
    private int messageResId = 0;

    protected TextView titleView;
    protected TextView messageView;
    protected CheckBox dontShowAgainBox;
    protected Button okButton;
    protected Button cancelButton;
    protected ImageButton okIconButton;
    protected ImageButton cancelIconButton;
    /**
     * One listener instance serves all four buttons; onButtonClick tells them apart by id.
     */
    private View.OnClickListener buttonClickListener = new DialogClickListener(this);
    private CompoundButton.OnCheckedChangeListener checkChangedListener = new DontShowAgainListener(this);

    /**
     * Stored display options, applied to the views by their setters and again in onStart.
     */
    private boolean dontShowAgainVisible = true;
    private boolean buttonRowHidden = false;
    private boolean okVisible = true;
    private boolean cancelVisible = true;
    private boolean canceledOnTouchOutside = true;
    /**
     * The text-button row and the icon-button row; setButtonRowHidden makes exactly one of them
     * visible.
     */
    protected View button2Row;
    protected View button2OxRow;

    protected DialogActionListener actionListener;
    protected CheckStateListener checkListener;

    protected void onButtonClick(View v) {
        // OK and the O icon both report BUTTON_POSITIVE; any other clicked view, such as cancel or
        // X, reports BUTTON_NEGATIVE. The dialog is dismissed after the listener runs, even when
        // no listener is set.
        if (v.getId() == R.id.dialog_button_ok || v.getId() == R.id.dialog_button_o) {
            if (this.actionListener != null)
                this.actionListener.onAction(DialogInterface.BUTTON_POSITIVE);
        } else {
            if (this.actionListener != null)
                this.actionListener.onAction(DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    protected final void notifyCheckChanged(boolean isChecked) {
        if (this.checkListener != null)
            this.checkListener.onCheckChanged(isChecked);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    protected AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the view is handed to the AlertDialog builder, which
        // attaches it.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View guestView = inflater.inflate(R.layout.dialog_simple, null);

        titleView = (TextView) guestView.findViewById(R.id.dialog_title);
        messageView = (TextView) guestView.findViewById(R.id.dialog_simple_message);
        okButton = (Button) guestView.findViewById(R.id.dialog_button_ok);
        cancelButton = (Button) guestView.findViewById(R.id.dialog_button_cancel);

        okButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);

        dontShowAgainBox = (CheckBox) guestView.findViewById(R.id.dialog_dontshowagain);
        dontShowAgainBox.setOnCheckedChangeListener(checkChangedListener);

        button2Row = guestView.findViewById(R.id.dialog_button2);
        button2OxRow = guestView.findViewById(R.id.dialog_button2ox);
        // The icon row starts hidden; the call to setButtonRowHidden in onStart then decides which
        // row is visible.
        button2OxRow.setVisibility(View.GONE);

        okIconButton = (ImageButton) guestView.findViewById(R.id.dialog_button_o);
        cancelIconButton = (ImageButton) guestView.findViewById(R.id.dialog_button_x);
        okIconButton.setOnClickListener(buttonClickListener);
        cancelIconButton.setOnClickListener(buttonClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(guestView);
        dialog = builder.create();
        // Applies the value stored by any earlier setCanceledOnTouchOutside call, made while the
        // dialog did not yet exist.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void onStart() {
        // A pending resource id takes precedence over stored text and is resolved here, now that
        // an activity is attached.
        if (titleResId != 0)
            setTitleRes(titleResId);
        else
            setTitle(titleText);
        if (messageResId != 0)
            setMessageRes(messageResId);
        else
            setMessage(messageText);
        setOkText(okText);
        setCancelText(cancelText);
        setDontShowAgainVisible(dontShowAgainVisible);
        setButtonRowHidden(buttonRowHidden);
        setButtonVisibility(true, okVisible);
        setButtonVisibility(false, cancelVisible);
        // Values are applied before super.onStart, which shows the dialog, so the dialog first
        // appears fully configured.
        super.onStart();
    }

    public final void setTitleRes(int resId) {
        // getString needs an attached activity; without one the id is kept and resolved in
        // onStart.
        if (getActivity() != null) {
            setTitle(getString(resId));
            titleResId = 0;
        } else {
            titleResId = resId;
        }
    }

    /**
     * A non-null title is set and made visible, and null hides the title view; either way the
     * value is stored for onStart.
     */
    public final void setTitle(CharSequence title) {
        titleText = title;
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }
        if (title == null) {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public final void setMessageRes(int resId) {
        if (getActivity() != null) {
            setMessage(getString(resId));
            messageResId = 0;
        } else
            messageResId = resId;
    }

    /**
     * Works like setMessage but takes Spanned text, so its styling spans are kept.
     */
    public final void setSpannedMessage(Spanned message) {
        messageText = message;
        if (message != null && messageView != null)
            messageView.setText(message);
    }

    public final void setMessage(CharSequence message) {
        // A null message is stored but leaves the text already on screen unchanged.
        messageText = message;
        if (message != null && messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Acts only once the message view exists; the gravity is not stored for onStart to re-apply.
     */
    public final void setMessageGravity(int gravity) {
        if (messageView != null)
            messageView.setGravity(gravity);
    }

    public final void setOkText(CharSequence okText) {
        this.okText = okText;
        if (okText != null && okButton != null)
            okButton.setText(okText);
    }

    public final void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        if (cancelText != null && cancelButton != null)
            cancelButton.setText(cancelText);
    }

    public final void setCanceledOnTouchOutside(boolean cancel) {
        // Stored so that onCreateDialog applies it when the dialog has not been created yet.
        this.canceledOnTouchOutside = cancel;
        if (dialog != null)
            dialog.setCanceledOnTouchOutside(cancel);
    }

    public final void setActionListener(DialogActionListener listener) {
        this.actionListener = listener;
    }

    public final void setDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    public final void setCheckListener(CheckStateListener listener) {
        this.checkListener = listener;
    }

    protected OnDialogDismissListener dismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the fragment's own dismiss handling in super.
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismissed();
    }

    public final void setButtonRowHidden(boolean hidden) {
        this.buttonRowHidden = hidden;
        // Passing true shows the icon row and hides the text row, and false does the reverse. Only
        // button2Row is null-checked because both rows are assigned together in onCreateDialog.
        if (button2Row != null) {
            button2Row.setVisibility(hidden ? View.GONE : View.VISIBLE);
            button2OxRow.setVisibility(hidden ? View.VISIBLE : View.GONE);
        }
    }

    public final void setButtonVisibility(boolean ok, boolean visibility) {
        // Each flag controls a text button and its matching icon button together, so the choice
        // holds whichever row is visible.
        if (ok) {
            this.okVisible = visibility;
            if (okButton != null) {
                okButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
                okIconButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        } else {
            this.cancelVisible = visibility;
            if (cancelButton != null) {
                cancelButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
                cancelIconButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void setDontShowAgainVisible(boolean visibility) {
        this.dontShowAgainVisible = visibility;
        if (dontShowAgainBox != null) {
            // GONE rather than INVISIBLE, so a hidden check box takes no space.
            dontShowAgainBox.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }


}
