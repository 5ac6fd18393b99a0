/*
 * Screen that displays an error message passed in the intent, offers a report button that opens
 * the mail box with that message when the build is not commercial, and closes itself on report, on
 * stop, or after an optional timeout. finish removes the timeout task, so a pending close cannot
 * run once the activity has ended.
 */
package com.lanverio.mao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.RuntimeInfo;

public class ExceptionActivity extends Activity {
	

	private Handler handler = new Handler();
	/**
	 * Posted only when the timeout extra is positive; the isFinishing check avoids calling finish
	 * a second time.
	 */
	private NamedRunnable timeoutTask = 
			new NamedRunnable("Exception") {
		@Override
		public final void execute() {
			if (!isFinishing()) {
				finish();
			}
		}};
	String message;
	private Button reportButton;
	private TextView messageView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mao_exception);
		Intent intent = getIntent();
		message = intent.getStringExtra("com.lanverio.mao.exception.message");
		// A missing extra becomes an empty string so the text view and the mail box extra never
		// receive null.
		if (message == null) {
			message = "";
		}
		reportButton = (Button)findViewById(R.id.exception_button_report);
		reportButton.setOnClickListener(new OnClickListener() {
	    	 @Override
	    	 public final void onClick(View view) {
	    		 if (!AgentConfig.isCommercial()) {
	    			Intent intent = new Intent(getApplicationContext(), 
	    					MailBoxActivity.class);
	    			intent.putExtra("com.lanverio.mao.exception.message", 
	    					message);
	    			intent.putExtra(RuntimeInfo.getStartTimeText(), 
	    					RuntimeInfo.getStartTime());
	    			startActivity(intent);
	    		 }
	    		 if (!isFinishing()) {
	    			finish(); 
	    		 }
	    	 }});
		messageView = (TextView)findViewById(R.id.exception_text_message);
		messageView.setText(message);
		int timeout = getIntent().getIntExtra(
				"com.lanverio.mao.exception.timeout", 0);
		// The timeout is passed to postDelayed, so it is in milliseconds; 0, a negative value or a
		// missing extra disables the auto-close.
		if (timeout > 0) {
			handler.postDelayed(timeoutTask, timeout);
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing()) {
			finish();
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		handler.removeCallbacks(timeoutTask);
	}
	
	
}
