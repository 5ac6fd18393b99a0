/*
 * Report form where the user ticks component checkboxes, writes a message and presses send. The
 * send handler runs on the work scheduler, builds a slash-joined component tag and a report text,
 * and hands them to DebugReporter, either as a mail intent shown through a chooser or sent
 * directly, then finishes. An exception message passed in the intent is appended as an EXTRA
 * section and pre-ticks the APP box, and the activity also finishes itself when stopped.
 */
package com.lanverio.mao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanverio.cleanwifi.R;
import com.lanverio.app.base.APActivity;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.RuntimeInfo;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

public class MailBoxActivity extends APActivity 
{
	
	final String logTag = "MailBox@" + Integer.toHexString(hashCode());
	private Button sendButton;
	CheckBox appCheckBox;
	CheckBox ansCheckBox;
	CheckBox proxyCheckBox;
	CheckBox aatCheckBox;
	EditText messageEdit;
	String extraMessage = "";
	/**
	 * Selects between the chooser path and DebugReporter.sendMail; it starts as true.
	 */
	boolean useIntentChooser = true;
	
	
//	----------------------------------------------------------------
	
	@Override
	public final String getActivityName() { return "MailBox"; }
//	----------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean fromNotification = 
			RuntimeInfo.isDebugMode();
		setContentView(R.layout.mao_mail_box);
		sendButton = (Button)findViewById(R.id.mailBoxButtonSend);
		sendButton.setOnClickListener(new OnClickListener() {
	    	 @Override
	    	 public final void onClick(View view) {
	    		 getWorkScheduler().post(new NamedRunnable("MailBox") {
	    	    	@Override
	    	    	protected final void execute() {
	    	    		// Components are joined with slashes in checkbox order, e.g. APP and PROXY
	    	    		// ticked gives APP/PROXY; with no box ticked the tag becomes NONE.
	    	    		String components = "";
	    	    		if (appCheckBox.isChecked()) {
	    	    			components += appendComponent(components, "APP");
	    	    		}
	    	    		if (ansCheckBox.isChecked()) {
	    	    			components += appendComponent(components, "ANS");
	    	    		}
	    	    		if (proxyCheckBox.isChecked()) {
	    	    			components += appendComponent(components, "PROXY");
	    	    		}
	    	    		if (aatCheckBox.isChecked()) {
	    	    			components += appendComponent(components, "AAT");
	    	    		}
	    	    		if (components.equals("")) {
	    	    			components += appendComponent(components, "NONE");
	    	    		}
	    	    		// The report holds the user's text, then the label of each ticked box
	    	    		// under TYPE, then the extra message only when it is non-empty.
	    	    		String message = 
	    	    			"REPORT:\n" + messageEdit.getText().toString() + "\n\n";
	    	    		message += "TYPE:\n";
	    	    		if (appCheckBox.isChecked()) {
	    	    			message += appCheckBox.getText() + "\n";
	    	    		}
	    	    		if (ansCheckBox.isChecked()) {
	    	    			message += ansCheckBox.getText() + "\n";
	    	    		}
	    	    		if (proxyCheckBox.isChecked()) {
	    	    			message += proxyCheckBox.getText() + "\n";
	    	    		}
	    	    		if (aatCheckBox.isChecked()) {
	    	    			message += aatCheckBox.getText() + "\n";
	    	    		}
	    	    		if (extraMessage.length() > 0) {
	    	    			message += "\nEXTRA:\n" + extraMessage + "\n";
	    	    		}
	    	    		
	    	    		Logger.logDebug("PROJX", logTag, 
	    	    				components + " " + message);
	    	    		
	    	    		if (useIntentChooser) {
	    	    			Intent intent = 
	    	    				DebugReporter.buildMailIntent(components, message);
	    	    			// A null intent from buildMailIntent skips the chooser, but finish
	    	    			// still runs below, so the form closes without sending.
	    	    			if (intent != null) {
	    	    				startActivity(Intent.createChooser(intent, null));
	    	    			}
	    	    		}
	    	    		else {
	    	    			DebugReporter.sendMail(MailBoxActivity.this, 
	    	    					components, message);
	    	    		}
	    	    		finish();
	    	    	}});
	    	 }});
		appCheckBox = (CheckBox)findViewById(R.id.mailBoxCheckBoxComponentApp);
		ansCheckBox = (CheckBox)findViewById(R.id.mailBoxCheckBoxComponentAns);
		proxyCheckBox = (CheckBox)findViewById(R.id.mailBoxCheckBoxComponentProxy);
		aatCheckBox = (CheckBox)findViewById(R.id.mailBoxCheckBoxComponentAat);
		messageEdit = (EditText)findViewById(R.id.mailBoxEditTextMessage);
		// The checkboxes are read only when send is pressed, so pre-ticking APP here is reflected
		// in that report.
		extraMessage = getIntent().getStringExtra(
				"com.lanverio.mao.exception.message");
		if (extraMessage == null) {
			extraMessage = "";
		}
		else {
			appCheckBox.setChecked(true);
		}
	}
	
	
//	----------------------------------------------------------------
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing()) {
			finish();
		}
	}
	
	
//	----------------------------------------------------------------
	
	static String appendComponent(String message, String component) {
		// Adds a slash only when the accumulated string is non-empty and returns just the new
		// part, which the caller appends; e.g. ("APP", "ANS") returns "/ANS", and ("", "APP")
		// returns "APP".
		return (message.equals("") ? "" : "/") + component;
	}
	
	
//	----------------------------------------------------------------
	
}
