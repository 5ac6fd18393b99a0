/*
 * Dialog-style activity whose title, message and button labels come from intent extras and which
 * reports the user's choice by local broadcast to the action named in the simpledialog.receiver
 * extra. OK sends result 1, while cancel, back and onStop send 0, and resultSent lets only the
 * first of these be broadcast. A button whose label extra is absent is hidden, and the activity
 * finishes on any click or when stopped.
 */
package com.lanverio.mao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.app.base.APActivity;
import com.lanverio.mao.log.Logger;

public class SimpleDialogActivity extends APActivity 
{
	private final String logTag = "DialogActivity@" + Integer.toHexString(hashCode());
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	
	private CharSequence title = null;
	private CharSequence message = null;
	private String positiveText = null;
	private String negativeText = null;
	private String receiver = null;
	private boolean resultSent = false;
	
	@Override
	public final String getActivityName() {
		return "DialogActivity";
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_button_ok) {
				sendResult(1);
			} else {
				sendResult(0);
			}
			finish();
		}
	};
	
    private void sendResult(int result) {
		// Without a receiver extra nothing is broadcast; otherwise the intent action is the
		// receiver string and the extra "result" holds 1 or 0.
		if (receiver != null && !resultSent) {
			Intent intent = new Intent(receiver);
			intent.putExtra("result", result);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			resultSent = true;
			Logger.logInfo("PROJX", logTag, "sendResult " + result);
		}
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_simple);
		titleView = (TextView)findViewById(R.id.dialog_title);
		messageView = (TextView)findViewById(R.id.dialog_simple_message);
		okButton = (Button)findViewById(R.id.dialog_button_ok);
		cancelButton = (Button)findViewById(R.id.dialog_button_cancel);
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		// hide uneeded
		findViewById(R.id.dialog_dontshowagain).setVisibility(View.GONE);
		findViewById(R.id.dialog_button2ox).setVisibility(View.GONE);
		
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("title")) {
				title = intent.getStringExtra("title");
			}
			if (intent.hasExtra("desc")) {
				message = intent.getStringExtra("desc");
			}
			if (intent.hasExtra("positive")) {
				positiveText = intent.getStringExtra("positive");
			}
			if (intent.hasExtra("negative")) {
				negativeText = intent.getStringExtra("negative");
			}
			if (intent.hasExtra("simpledialog.receiver")) {
				receiver = intent.getStringExtra("simpledialog.receiver");
			}
		}
		// Without a title or desc extra, the text from the layout stays.
		if (title != null) {
			titleView.setText(title);	
		}

		if (message != null) {
			messageView.setText(message);	
		}
		
		bindText(okButton, positiveText);
		bindText(cancelButton, negativeText);
		
		Logger.logInfo("PROJX", logTag, "onCreate");
	}
	
	private static void bindText(TextView textView, String text) {
		if (text == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen counts as cancel; after a button click this call does nothing because
		// resultSent is already set.
		sendResult(0);
		finish();
		Logger.logInfo("PROJX", logTag, "onStop");
	}
	
	@Override
	public void onBackPressed() {
		// Sends 0 before the default handling closes the activity.
		sendResult(0);
		super.onBackPressed();
	}
	
}
