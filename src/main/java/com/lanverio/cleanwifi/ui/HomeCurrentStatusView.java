/*
 * A status block with an icon, title, subtitle and suggestion line for the current connection.
 * updateStatus picks the icon and suggestion from the Wi-Fi and verification flags plus the
 * isOptionM001 preference. showCellular and clearStatus reset both flags and hide the subtitle and
 * suggestion. isStatusSet and isMyFiActive report what the last of these calls left.
 */
package com.lanverio.cleanwifi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;

public class HomeCurrentStatusView extends LinearLayout {
	private Context context;
	private TextView titleView, subView, suggestView;
	private ImageView iconView;
	private boolean statusSet = false;
	private boolean myFiActive = false;

	public HomeCurrentStatusView(Context context) {
		this(context, null, 0);
	}

	public HomeCurrentStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeCurrentStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		inflate(this.context, R.layout.home_current_status_block, this);
		iconView = (ImageView)findViewById(R.id.current_status_iconiv);
		titleView = (TextView)findViewById(R.id.current_status_titletv);
		subView = (TextView) findViewById(R.id.current_status_subtv);
		suggestView = (TextView) findViewById(R.id.current_status_suggest_myfi);

	}

	/**
	 * Leaves the subtitle visibility as it is. With Wi-Fi connected and the option on, the active
	 * icon shows and isVerified is ignored. Option on but not connected picks the not-available or
	 * not-registered text from isVerified. Option off always gives the mode-not-running text, even
	 * when connected.
	 */
	public final void updateStatus(boolean isWifiConnected, boolean isVerified) {
		// MyFi 모드 동작 여부에 따라 아이콘과 안내 문구 설정
		boolean isINTMode = AgentPrefs.isOptionM001();
		myFiActive = isWifiConnected && isINTMode;

		statusSet = true;

		if(myFiActive) {
			iconView.setImageResource(R.drawable.ic_myfi_white);
			suggestView.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(R.drawable.ic_wifi);
			suggestView.setVisibility(View.VISIBLE);
			if(isINTMode) {
				if(!isVerified) {
					suggestView.setText(R.string.myfi_wifi_not_available);
				} else {
					suggestView.setText(R.string.myfi_not_regisgered);
				}
			} else {
				suggestView.setText(R.string.myfi_mode_not_running);
			}
		}
	}

	public final void setTitle(CharSequence txt) {
		titleView.setText(txt);
	}
	
	/**
	 * Also shows the subtitle again after showCellular or clearStatus hid it.
	 */
	public final void setSubText(CharSequence txt) {
		subView.setText(txt);
		subView.setVisibility(View.VISIBLE);
	}
	
	public final void showCellular() {
		myFiActive = false;
		statusSet = false;

		iconView.setImageResource(R.drawable.ic_cellular);
		suggestView.setVisibility(View.GONE);
		subView.setVisibility(View.GONE);
	}

	public final void clearStatus() {
		myFiActive = false;
		statusSet = false;

		// Resource id 0 leaves the icon with no drawable.
		iconView.setImageResource(0);
		suggestView.setVisibility(View.GONE);
		subView.setVisibility(View.GONE);
	}

	public final boolean isStatusSet() {
		return statusSet;
	}

	public final boolean isMyFiActive() {
		return myFiActive;
	}

}
