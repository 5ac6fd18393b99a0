/*
 * A compound view that follows a background engine's progress as a CarrotState in findStep and a
 * NetworkType in networkType. start registers two local broadcast receivers, restarts the
 * UIRefreshTask, reads the active connection, and picks a starting step from the status text kept
 * in AgentPrefs; stop undoes the receivers, task and circle. After that, engine intents reach
 * handleEngineIntent, which matches prefixes of a status string and moves findStep. Each real
 * change to findStep or networkType raises changeCount, which resetChangeCount sets back to zero.
 * The static helpers take the view as a parameter so other classes in the package can act on its
 * package-private state.
 */
package com.lanverio.cleanwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.model.ApEntry;
import com.lanverio.mao.ui2.views.CarrotCirclingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 당근이 주요 동작들을 보여주는 커스텀 뷰 클래스
 */
public class CarrotUI extends RelativeLayout {
	private static final String TAG = "PROJX";

	/**
	 * The identity hash in hex lets log lines from separate instances be told apart.
	 */
	final String logTag = "CarrotUI@"+Integer.toHexString(hashCode());

	StatusListener listener;
	private UIRefreshTask scanTask;
	
	TextView standbyText;
	View findBlock;
	
	CarrotCirclingView circlingView;
	boolean connectPending=false;
	/**
	 * Guards the setup block in start so a second start while working skips it; stop clears it.
	 */
	private boolean working;

	/**
	 * Set only from RSSI in start: 35, 45, 65 or 85, the number growing as the signal weakens.
	 */
	private int signalLevel=0;

	WifiInfo conInfo=null;
	String ssid;
	ArrayList<ApEntry> apList;
	ConnectionCheck checker;
	
	String bssid;
	
	/**
	 * setNetworkType and setFindStep raise it only on a real change; start sets it to 1 and
	 * resetChangeCount to 0.
	 */
	int changeCount=0;
	boolean enabled=true;
	/**
	 * Seconds since the epoch, truncated to int, at the latest status whose prefix maps to
	 * Searching.
	 */
	int lastSearchTime=0;
	int retryCount=0;
	
	/**
	 * Raised by a TRY NEXT status; cleared by start and clearTryNext.
	 */
	boolean tryNext;

	private AnalysisResult analysisResult = AnalysisResult.NotAnalysis;
	
	private String apName="";
	private String apSuffix="";

	/**
	 * Once Cancel, most status branches leave it alone; only the branches that set Done, and
	 * direct calls through updateFindStep, move it on.
	 */
	CarrotState findStep=CarrotState.Idle;
	NetworkType networkType=NetworkType.What;
	/**
	 * The ordinal of the type the search started on (set by the tap that starts it); setNetworkType
	 * does not update it.
	 */
	int networkTypeOrdinal=networkType.ordinal();

	/**
	 * Given this view when built; registered on the engine action in start and unregistered in
	 * stop.
	 */
	private BroadcastReceiver engineReceiver =new CarrotStateReceiver(this);
	

	WifiManager wifiMgr;

	private BroadcastReceiver notificationReceiver =new CarrotNotificationReceiver(this);

	private OnClickListener clickListener =new CarrotClickListener(this);
	
	
	String statusText="";
	
	final WeakReference slf;


	Context context;

	public CarrotUI(Context context) {
        this(context, null);
    }
	
	/**
	 * Inflates the carrot layout into this view, then, outside the layout editor, looks up the
	 * child views and builds apList; in edit mode these stay null, and start and stop rely on
	 * them.
	 */
	public CarrotUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mInflater.inflate(R.layout.carrot, this,true);

	    slf = new WeakReference(this);
	    
	    this.context=context;
		
	    if (!isInEditMode()) {
			standbyText=(TextView)findViewById(R.id.findTv);
			findBlock = findViewById(R.id.findBlock);
			// Taps on the find block go to the CarrotClickListener built with this view.
			findBlock.setOnClickListener(clickListener);
			circlingView=(CarrotCirclingView)findViewById(R.id.findingCircle);
			apList = new ArrayList<ApEntry>();
		}
	}

	public final void setChecker(ConnectionCheck conn
			) {
		this.checker=conn;	
	}
	

	//LocalBroadcast 동작 시작, 초기환경 감지
	public final void start() {
		Logger.logInfo(TAG, logTag,
				"carrot, ---------------> CarrotUI start!! isCarrotWorking?"
				+AgentPrefs.isOptionZ1()
				);
		// Receivers are registered on every call, before the working guard; any exception in this
		// method is logged and skips the rest of the setup.
		try {
			LocalBroadcastManager.getInstance(context.getApplicationContext())
				.registerReceiver(notificationReceiver, new IntentFilter("carrot.notification"));
			LocalBroadcastManager.getInstance(context.getApplicationContext())
				.registerReceiver(engineReceiver, new IntentFilter("com.lanverio.cleanwifi.carrot.ENGINE"));

			if (!working) {
				working = true;

				// UI 새로고침 태스크 재시작
				if (scanTask != null && (!scanTask.isCancelled() || scanTask.isRunning())) {
					// A previous task that is not yet cancelled, or still running, is cancelled
					// with interrupt before the new one replaces it.
					scanTask.cancel(true);
					scanTask = null;
				}
				scanTask = new UIRefreshTask(this);
				scanTask.execute(0);
				
				circlingView.setVisibility(View.VISIBLE);				

				// Starting at 1 leaves the counter above zero even when neither type nor step
				// changes below.
				changeCount=1;

				connectPending=false;
				tryNext=false;

				// 현재 사용중인 네트워크정보 조회(모바일인지 Wi-Fi인지)
				ConnectivityManager conMgr=(ConnectivityManager) getContext()
	                    .getSystemService(getContext().CONNECTIVITY_SERVICE);

				// Created once from the application context and reused by later calls and by
				// getConnectedBssid.
				if (wifiMgr==null) {
					wifiMgr = (WifiManager) getContext().getApplicationContext()
		                    .getSystemService(getContext().WIFI_SERVICE);
				}

				//연결된 네트워크가 있는 경우
				if (conMgr.getActiveNetworkInfo() != null
                   && conMgr.getActiveNetworkInfo().isConnected()) {					
					
					if (conMgr.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_MOBILE) {
						setNetworkType(NetworkType.Mobile);
						// On mobile data there is no AP, so both identifiers become empty.
						bssid="";
						ssid="";
						standbyText.setText(R.string.carrot_standby);
						
					} else if (conMgr.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_WIFI) {
						setNetworkType(NetworkType.WiFi);
						conInfo=wifiMgr.getConnectionInfo();
						
						//연결된 Wi-Fi의 bssid와 ssid 확보
						String curBssid=conInfo.getBSSID();
						// Strips the colons and drops the first six hex digits: aa:bb:cc:11:22:33
						// becomes 112233.
						bssid=curBssid!=null ? curBssid.replace(":", "").substring(6) : "";
						// Removes every double quote, so an SSID reported as "Home" becomes Home.
						ssid=conInfo.getSSID().replace("\"","");
							
						int signal=conInfo.getRssi();

						//receivedSignalStrength에 따라서 신호세기 설정
						if (signal>-55) {							
							signalLevel=35;
						} else if (signal>-65) {
							signalLevel=45;
						} else if (signal>-75) {
							signalLevel=65;
						} else {							
							signalLevel=85;
						}

						standbyText.setText(R.string.carrot_standby);
						
						Logger.logInfo(TAG, logTag,
								 "carrot, found AP ===> "
								 +ssid+":"+bssid);
					}
				}
				
				// When isOptionZ1 holds, the saved getTextZ2 text picks the step with the same
				// prefix-to-step mapping as handleEngineIntent for the seven prefixes they share;
				// text matching none of them leaves findStep as it was. When the option is off the
				// step becomes Done.
				if (AgentPrefs.isOptionZ1()) {
					final String str=AgentPrefs.getTextZ2();
					//UI정보를 현재 상태로 설정
					if (str.startsWith("\ud6c4\ubcf4 \uac80\uc0c9\uc911")) {
						//마지막 검색 시간
						lastSearchTime=(int) (System.currentTimeMillis()/1000);
						
						// A cancelled search keeps showing Cancel; only the Done branch below
						// replaces it.
						if (findStep!=CarrotState.Cancel)
							setFindStep(CarrotState.Searching);
					
					} else if (str.startsWith("\uc5f0\uacb0\uc911")) {						
						parseApInfo(str);

						if (findStep!=CarrotState.Cancel)
							setFindStep(CarrotState.Connecting);							
						
					} else if (str.startsWith("\uac80\uc99d\uc911")) {						
						parseApInfo(str);

						if (findStep!=CarrotState.Cancel)
							setFindStep(CarrotState.Verifying);				
						
					} else if (str.startsWith("WiFi \ubd88\ub7c9")) {						
						parseApInfo(str);
						
						if (findStep!=CarrotState.Cancel)
							setFindStep(CarrotState.CocoaFail);
						
					} else if (str.startsWith("\uc644\ub8cc")) {						
						// Reads the connection again so bssid and ssid name the network actually
						// joined; a missing BSSID or SSID keeps the previous values.
						conInfo = wifiMgr.getConnectionInfo();
						if (conInfo!=null && conInfo.getBSSID()!=null
								&& conInfo.getSSID()!=null) {
							bssid=conInfo.getBSSID().replace(":", "").substring(6);
							ssid=conInfo.getSSID().replace("\"","");
						}
						setFindStep(CarrotState.Done);
					
					} else if (str.startsWith("\ud6c4\ubcf4 \uc5c6\uc74c")) {
						if (findStep!=CarrotState.Cancel)
							setFindStep(CarrotState.NoCandidate);				
					
					} else if (str.startsWith("\uc2dc\uac04 \ucd08\uacfc")) {						
						if (findStep!=CarrotState.Cancel)
							setFindStep(CarrotState.Fail);
						
					} 
				} else {
					setFindStep(CarrotState.Done);
				}
			}
		} catch (Exception e) {
			Logger.logErrorTrace(TAG, logTag, e);
		}
				
	}

	
	/**
	 * Hides the circle and cancels the refresh task before unregistering; if the first unregister
	 * throws IllegalArgumentException, the second is skipped and the error is only logged.
	 */
	public final void stop() {
		working=false;

		Logger.logWarning(TAG, logTag,
				"carrot, ------------> stopUI()"
				);
		
		circlingView.setVisibility(View.GONE);

		if (scanTask!=null) {
			scanTask.cancel(true);
			scanTask=null;
		}

		try{	
			LocalBroadcastManager.getInstance(context.getApplicationContext())
				.unregisterReceiver(notificationReceiver);

			LocalBroadcastManager.getInstance(context.getApplicationContext())
				.unregisterReceiver(engineReceiver);

			Logger.logInfo(TAG, logTag,
					"carrot, unregister carrotEngineReceiver"
					);
			
		} catch (IllegalArgumentException e) {
			Logger.logErrorTrace(TAG, logTag, e);
			e.printStackTrace();
		}
		
		Logger.logInfo(TAG, logTag,
				"carrot, -------------> Carrot stop!!"
				);		
	}



	/**
	 * Sends on the UI action with a single boolean extra set to true; requestNetworkChange and
	 * cancelNetworkChange differ only in the key.
	 */
	private void sendUiBroadcast(String extraKey) {
		Intent broad = null;

		broad = new Intent();
		broad.putExtra(extraKey,true);			
		broad.setAction("com.lanverio.cleanwifi.carrot.UI");
		LocalBroadcastManager
			.getInstance(context)
			.sendBroadcast(broad);
	}
	

	/**
	 * Takes the second space-separated word and splits it at '#': "state AP1#03" gives apName AP1
	 * and apSuffix 03, and "state AP1#03#x" gives the same. Without a second word or a '#', both
	 * names keep their old values.
	 */
	final void parseApInfo(String str) {
		String[] item=str.split(" ");
		
		if (item.length>1) {
			String[] subitem=item[1].split("#");
			
			if (subitem.length>1) {					
				apName=subitem[0];
				apSuffix=subitem[1];
			}
		}
	}
	
	
	/**
	 * Setting the same type twice raises changeCount only once.
	 */
	private void setNetworkType(NetworkType t) {
		if (networkType!=t) {
			networkType=t;
			changeCount++;
		}
	}

	
	/**
	 * Logs and counts only when the step differs from the current one.
	 */
	void setFindStep(CarrotState p) {
		if (findStep!=p) {
			Logger.logDebug(TAG, logTag,
					"carrot, setNowFindStep : "+p.name());

			findStep=p;
			changeCount++;
		}
	}	
	

	public final void setListener(StatusListener l) {
		listener=l;		
	}	

	//엔진에서 전달된 상태 인텐트 처리
	static void handleEngineIntent(CarrotUI ui, Intent intent) {
		String str = "";

		String typeKey = CarrotPhase.NETWORK_TYPE.name();
		if (intent.hasExtra(typeKey)) {
			// Any value other than mobile, ignoring case, is taken as Wi-Fi.
			if (intent.getStringExtra(typeKey).equalsIgnoreCase("mobile")) {
				ui.setNetworkType(NetworkType.Mobile);
			} else {
				ui.setNetworkType(NetworkType.WiFi);
			}
			// A type report only moves an idle view to Done; any other step stays.
			if (ui.findStep==CarrotState.Idle) {
				ui.setFindStep(CarrotState.Done);
			}
		}

		String cancelKey = CarrotPhase.CANCEL_DONE.name();
		if (intent.hasExtra(cancelKey)) {
			String cancelReason = intent.getStringExtra(cancelKey);
			Logger.logInfo(TAG, ui.logTag,
					"carrot, --------CANCEL_DONE : "+cancelReason);
			if (!cancelReason.equals("CANCEL_DONE")) {
				cancelReason.equals("CarrotExtra.myFi");
			}
			// Cancel is set whatever the reason value, and before the state text is read, so a
			// status in the same intent leaves Cancel only through the Done branch.
			ui.setFindStep(CarrotState.Cancel);
		}

		String stateKey = CarrotPhase.CARROT_STATE.name();
		if (intent.hasExtra(stateKey)) {
			str = intent.getStringExtra(stateKey);
		}

		Logger.logDebug(TAG, ui.logTag,
				"carrot, strStatusDesc-----"+str);

		if (str.startsWith("\ud6c4\ubcf4 \uac80\uc0c9\uc911")) {
			ui.lastSearchTime=(int) (System.currentTimeMillis()/1000);

			if (ui.findStep!=CarrotState.Cancel)
				ui.setFindStep(CarrotState.Searching);

		} else if (str.startsWith("\uc5f0\uacb0\uc911")) {
			ui.parseApInfo(str);

			if (ui.findStep!=CarrotState.Cancel)
				ui.setFindStep(CarrotState.Connecting);

		} else if (str.startsWith("\uac80\uc99d\uc911")) {
			ui.parseApInfo(str);

			if (ui.findStep!=CarrotState.Cancel)
				ui.setFindStep(CarrotState.Verifying);

		} else if (str.startsWith("WiFi \ubd88\ub7c9")) {
			ui.parseApInfo(str);

			if (ui.findStep!=CarrotState.Cancel)
				ui.setFindStep(CarrotState.CocoaFail);

		} else if (str.startsWith("\uc2dc\uc2a4\ud15c \uc5f0\uacb0")) {
			//이 상태에서는 변경 없음

		} else if (str.startsWith("WIFI_GIVENUP")) {
			if (ui.findStep!=CarrotState.Cancel)
				ui.setFindStep(CarrotState.Fail);

		} else if (str.startsWith("\uc644\ub8cc")) {
			Logger.logDebug(TAG, ui.logTag,
					"carrot, wifi connected!");
			// Same identity refresh as start: trimmed BSSID and unquoted SSID, kept unchanged when
			// either is missing.
			ui.conInfo = ui.wifiMgr.getConnectionInfo();
			if (ui.conInfo!=null && ui.conInfo.getBSSID()!=null
					&& ui.conInfo.getSSID()!=null) {
				ui.bssid=ui.conInfo.getBSSID().replace(":", "").substring(6);
				ui.ssid=ui.conInfo.getSSID().replace("\"","");
			}
			ui.setFindStep(CarrotState.Done);

		} else if (str.startsWith("\ud6c4\ubcf4 \uc5c6\uc74c")) {
			if (ui.findStep!=CarrotState.Cancel)
				ui.setFindStep(CarrotState.NoCandidate);

		} else if (str.startsWith("\uc640\uc774\ud30c\uc774 \ub04a\uc5b4\uc9d0")
				|| str.startsWith("\uc640\uc774\ud30c\uc774 \uc5f0\uacb0\uc0c1\ud0dc\ubc14\ub01c")) {
			//이 상태들은 무시

		} else if (str.startsWith("\uc2dc\uac04 \ucd08\uacfc")) {
			if (ui.findStep!=CarrotState.Cancel)
				ui.setFindStep(CarrotState.Fail);

		} else if (str.startsWith("TRY NEXT")) {
			// Only raises the flag; findStep is not touched.
			ui.tryNext=true;
		}
	}

	static void updateFindStep(CarrotUI ui, CarrotState step) {
		ui.setFindStep(step);
	}

	static boolean isChecking(CarrotUI ui) {
		// False when no checker has been set.
		return ui.checker!=null ? ui.checker.isAvailable() : false;
	}

	static boolean clearTryNext(CarrotUI ui) {
		// Always returns false after clearing the flag.
		ui.tryNext=false;
		return false;
	}

	//현재 연결된 Wi-Fi의 bssid 조회(모바일이거나 연결이 없으면 빈 문자열)
	static String getConnectedBssid(CarrotUI ui) {
		ConnectivityManager conMgr=(ConnectivityManager) ui.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (ui.wifiMgr==null) {
			ui.wifiMgr = (WifiManager) ui.getContext().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
		}

		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			if (conMgr.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_MOBILE) {
				return "";
			}
			if (conMgr.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_WIFI) {
				ui.conInfo=ui.wifiMgr.getConnectionInfo();
				String curBssid=ui.conInfo.getBSSID();
				return curBssid!=null ? curBssid.replace(":", "") : "";
			}
		}
		return "";
	}

	static void requestNetworkChange(CarrotUI ui) {
		ui.sendUiBroadcast(CarrotPhase.UI_CHANGE_NETWORK.name());
	}

	static void cancelNetworkChange(CarrotUI ui) {
		ui.sendUiBroadcast(CarrotPhase.UI_CHANGE_NETWORK_CANCEL.name());
	}

	/**
	 * Always returns 0 after clearing the counter.
	 */
	static int resetChangeCount(CarrotUI ui) {
		ui.changeCount=0;
		return 0;
	}
	
}
