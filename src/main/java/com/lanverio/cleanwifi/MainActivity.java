/*
 * Builds the main screen: a navigation drawer whose rows come from resource arrays, a HomeFragment
 * in content_frame, and pages swapped in from drawer choices. displayPage routes each menu string
 * id to another activity, to a device info dialog, or to a fragment pushed on the back stack.
 * onBackPressed unwinds the drawer, then the home popup, then the back stack, in that order.
 * onStart asks NoticeChecker for notices at most once every four hours and otherwise calls dismiss
 * to refresh the drawer's notice count. showText and dismiss are the DialogCallback methods.
 */
package com.lanverio.cleanwifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanverio.cleanwifi.ui.AnnouncementFragment;
import com.lanverio.cleanwifi.ui.HomeFragment;
import com.lanverio.cleanwifi.ui.SettingFragment;
import com.lanverio.cleanwifi.ui.SimpleDialogFragment;
import com.lanverio.cleanwifi.ui.drawer.DrawerItem;
import com.lanverio.cleanwifi.ui.drawer.DrawerListAdapter;
import com.lanverio.app.base.APFragmentActivity;
import com.lanverio.mao.activity.DebugSettingsActivity;
import com.lanverio.mao.activity.MailBoxActivity;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.RuntimeInfo;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.notice.NoticeCallback;
import com.lanverio.mao.ui2.notice.NoticeChecker;
import com.lanverio.mao.ui2.util.TextCleaner;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends APFragmentActivity implements DialogCallback {

	final String tag = "MainActivity@" + Integer.toHexString(super.hashCode());
	
	@Override
	public final String getActivityName() {
		return "MainActivity";
	}
	
    private Context context;

    private DrawerLayout drawerLayout;
    private ViewGroup drawerContainer;
    private ListView drawerList;
    private DrawerListAdapter navAdapter;
	private ArrayList navItems;
	
	private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private SimpleDialogFragment simpleDialog;
    
	private ImageButton drawerButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        context = this;

        AgentConfig.initialize(this);
        // The reporter is started and enabled only when it is not already running, for example
        // when this activity is created again in the same process.
        if (!AnalyticsReporter.isStarted()) {
        	AnalyticsReporter.start(this);
        	AnalyticsReporter.enable();
        }

        navItems = new ArrayList();
        // The titles, icons and popup flags are three parallel arrays read by the same index i.
        TypedArray titles = context.getResources().obtainTypedArray(R.array.nav_drawer_titles);
        TypedArray icons = context.getResources().obtainTypedArray(R.array.nav_drawer_icons);
        TypedArray ispopups = context.getResources().obtainTypedArray(R.array.nav_drawer_ispopup);
        boolean boosting = TextCleaner.isBoostingEnabled(this);
        for (int i = 0; i < titles.length(); ++i) {
        	// The boosting row is skipped when boosting is disabled. The index still advances, so
        	// icon and popup lookups stay aligned with their title.
        	if (!boosting && titles.getResourceId(i, -1) == R.string.menu_boosting) {
        		continue;
        	}
        	// The popup and icon arrays may be shorter than titles, and missing entries default to
        	// false and -1. For example, with 5 titles and 4 icons, the fifth row gets icon -1.
        	boolean popup = ispopups.length() > i ? ispopups.getBoolean(i, false) : false;
        	int iconId = icons.length() > i ? icons.getResourceId(i, -1) : -1;
        	navItems.add(new DrawerItem(titles.getResourceId(i, -1), iconId, popup));
        }
        // Each TypedArray is recycled once read, as the framework requires.
        titles.recycle();
        icons.recycle();
        ispopups.recycle();

        // The developer rows (mail, settings, info) are appended after the resource rows, and only
        // when AgentConfig.isDebug() is true.
        if (AgentConfig.isDebug()) {
        	if (AgentConfig.isMenuEmailWithLogFile()) {
            	navItems.add(new DrawerItem(R.string.menu_dev_mail, android.R.drawable.ic_menu_send, false));
        	}
        	if (AgentConfig.isMenuSettings()) {
            	navItems.add(new DrawerItem(R.string.menu_dev_settings, android.R.drawable.ic_menu_preferences, false));
            	navItems.add(new DrawerItem(R.string.menu_dev_info, android.R.drawable.ic_menu_info_details, false));
        	}
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerContainer = (ViewGroup) findViewById(R.id.drawer);

        drawerList = (ListView) findViewById(R.id.drawer_listview);

        // Set the adapter for the list view
        drawerList.setOnItemClickListener(new MainItemClickListener(this));
        navAdapter = new DrawerListAdapter(context, navItems);
        drawerList.setAdapter(navAdapter);

        drawerButton = (ImageButton) findViewById(R.id.drawer_menu_ib);
        drawerButton.setOnClickListener(menuClickListener);

        fragmentManager = getSupportFragmentManager();

        // Only a fresh start adds HomeFragment. After recreation the manager restores it and
        // homeFragment stays null, which is why onBackPressed checks it for null.
        if (savedInstanceState == null) {
        	homeFragment = new HomeFragment();

        	fragmentManager.beginTransaction()
        		.add(R.id.content_frame, homeFragment, "homeFragment")
        		.commit();

        	// The value 0 matches none of the page ids in displayPage's second switch, so no page
        	// is built from it.
        	currentPage = 0;
        }
	}

	private NoticeChecker updateChecker;
	
	/**
	 * Receives the result of the requestLatest call made in onStart.
	 */
	private NoticeCallback updateListener = new MainScanCallback(this);
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			long lastCheckedTime = UiPrefs.getLastUpdate();
			Calendar calendar = Calendar.getInstance();
			long currentTime = calendar.getTimeInMillis();
			// The limit 1000*60*60*4 is 14,400,000 ms, or four hours. If the last check was 3
			// hours ago (10,800,000 ms), only dismiss runs; after 5 hours a new request starts.
			// The time is stored before the request, so a request that fails still waits four
			// hours before the next try.
			if(currentTime-lastCheckedTime>(1000L*60L*60L*4L)) {
				UiPrefs.setLastUpdate(currentTime);
				checking = true;
				updateChecker = new NoticeChecker(context);
				updateChecker.requestLatest(AgentConfig.getPackageName(), updateListener);
			}else {
				dismiss();
			}
		}catch(Throwable t){
			Logger.logErrorTrace("PROJX", tag, t);
		}
	}
	
	/**
	 * Set when a notice request starts, so that onStop cancels the checker only when one was
	 * created.
	 */
	boolean checking = false;

	@Override
	protected void onStop() {
		if (checking) {
			updateChecker.cancel();
		}
		super.onStop();
	}
	
    @Override
    public void onBackPressed() {
    	try {
			// The order matters: an open drawer closes first, then a popup on the home page, and
			// only then does the default back handling pop a page or finish.
			if (drawerLayout.isDrawerOpen(drawerContainer)) {
				drawerLayout.closeDrawer(drawerContainer);
			} else if (homeFragment!=null && homeFragment.hidePopup()) {
				// the home fragment consumed the back press
			} else {
		    	super.onBackPressed();
		    	// When the last page has been popped, the icon returns to the default drawer icon
		    	// that displayPage replaced with the black one.
		    	if (fragmentManager.getBackStackEntryCount() == 0) {
		    		drawerButton.setImageResource(R.drawable.ic_drawer_icon);
		    	}
	        }
		} catch(Throwable t) {
    		Logger.logErrorTrace("PROJX", tag, t);
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The menu key toggles the drawer and is consumed. All other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	if (drawerLayout.isDrawerOpen(drawerContainer)) {
        		drawerLayout.closeDrawer(drawerContainer);
            } else {
            	drawerLayout.openDrawer(drawerContainer);
            }
        	handled = true;
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }

    /**
     * Holds the menu string id of the last announcement or settings page requested. It is -1
     * before onCreate and 0 after a fresh start.
     */
    private int currentPage = -1;
    
    /**
     * Re-creates the view of the settings page if it is showing, so its rows are read again.
     */
    final void reloadSettings() {
    	Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.menu_setting));
    	if (fragment != null && fragment.isAdded()) {
    		// Detaching and then attaching in one transaction tears down and rebuilds the
    		// fragment's view but keeps the same instance. commitAllowingStateLoss lets this run
    		// even after the state has been saved.
    		fragmentManager.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
    	}
    }

    public final void openDrawer() {
    	drawerLayout.openDrawer(drawerContainer);
    }
    
    /**
     * Closes the drawer first, then handles menuId. Two ids lead to fragment pages; the others
     * start an activity or show a dialog and return right away. Any failure is logged.
     */
    public final void displayPage(int menuId) {
    	Logger.logDebug("PROJX", tag, "displayPage " + pageTitle(menuId));
    	try {
	    	drawerLayout.closeDrawers();
	        Fragment fragment = null;
	        switch (menuId) {
			case R.string.menu_announcement:
			case R.string.menu_setting:
				// An existing page is looked up by its title string, the same tag it is given when
				// it is placed.
				fragment = fragmentManager.findFragmentByTag(getString(menuId));
				currentPage = menuId;
				break;
			case R.string.menu_myfi:
				startActivity(new Intent(this, MyFiActivity.class));
				return;
			case R.string.menu_dev_mail:
				startActivity(new Intent(this, MailBoxActivity.class)
					.putExtra(RuntimeInfo.getStartTimeText(), RuntimeInfo.getStartTime()));
				return;
			case R.string.menu_dev_settings:
				startActivity(new Intent(this, DebugSettingsActivity.class)
					.putExtra(RuntimeInfo.getStartTimeText(), RuntimeInfo.getStartTime()));
				return;
			case R.string.menu_dev_info:
				// The text is built from Build fields and DeviceInfo values and shown in a plain
				// alert whose single OK button only closes it.
				String deviceInfo = ""
						+ "MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n"
						+ "MODEL: " + android.os.Build.MODEL + "\n"
						+ "RELEASE: " + android.os.Build.VERSION.RELEASE + "\n"
						+ "SDK_INT: " + android.os.Build.VERSION.SDK_INT + "\n"
						+ "IMEI: " + DeviceInfo.getDeviceId2() + "\n"
						+ "IMSI: " + DeviceInfo.getSubscriberId() + "\n"
						+ "Phone: " + DeviceInfo.getLine1Number() + "\n"
						+ "Operator: " + DeviceInfo.getNetworkOperatorName() + "\n"
						+ "AID: " + DeviceInfo.getAndroidId();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(AgentConfig.getDisplayVersion() + " - API 2.6.2")
					.setMessage(deviceInfo)
					.setPositiveButton("OK", null)
					.show();
				return;
			case R.string.menu_boosting:
				startActivity(new Intent(this, BoostingActivity.class));
				return;
			default:
				break;
	        }
	        // A page is placed only if none exists or the one found is neither added nor in the
	        // layout. A page that is already showing is left alone, so tapping its row again adds
	        // no second back stack entry.
	        if (fragment == null || (!fragment.isInLayout() && !fragment.isAdded())) {
		        if (fragment == null) {
			        // A new instance is chosen from currentPage, which the first switch has just
			        // set to the requested page id.
			        switch (currentPage) {
					case R.string.menu_announcement:
						fragment = new AnnouncementFragment();
						break;
					case R.string.menu_setting:
						fragment = new SettingFragment();
						break;
					default:
						break;
			        }
			        if (fragment != null) {
			        	Logger.logDebug("PROJX", tag, "displayPage: created " + pageTitle(currentPage));
			        }
		        }
		        if (fragment != null) {
			        FragmentTransaction t = fragmentManager.beginTransaction();
			        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			        t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
			        // Putting the page on the back stack lets Back return to the earlier content.
			        // The tag getString(currentPage) is what the lookup above and reloadSettings
			        // search for.
			        t.addToBackStack(null);
			        t.replace(R.id.content_frame, fragment, getString(currentPage));
			        t.commitAllowingStateLoss();
			        // The black icon marks that a page is showing; onBackPressed restores the
			        // default icon once the back stack is empty.
			        drawerButton.setImageResource(R.drawable.ic_drawer_icon_black);
		        }
	        }
    	}catch(Throwable t) {
    		Logger.logErrorTrace("PROJX", tag, t);
    	}
    }
    
	/**
	 * Returns an empty string for any id other than the two page ids, so the debug log then shows
	 * only "displayPage".
	 */
	private String pageTitle(int page) {
		String pageTitle = "";
		switch (page) {
		case R.string.menu_announcement:
		case R.string.menu_setting:
			pageTitle = "Page ===> " + getString(page);
			break;
		default:
			break;
		}
		return pageTitle;
	}

	@Override
	public final void dismiss() {
		// The number of ids returned becomes the drawer adapter's notice count; an empty array
		// gives 0.
		int[] syncedIds = UiPrefs.takeSyncedIds();
		navAdapter.updateNoticeCount(syncedIds.length);
	}
	
	@Override
	public final void showText(CharSequence title, CharSequence message) {
		// The dialog is found by its tag so that a second call does not open a second copy.
		simpleDialog = (SimpleDialogFragment) fragmentManager.findFragmentByTag("simpleDialog");
		if(simpleDialog==null) {
			simpleDialog = new SimpleDialogFragment();
		}else if(simpleDialog.isAdded()||simpleDialog.isInLayout()) {
			return;
		}else {
			// An instance that is found but not added is dismissed and replaced, so the new text
			// goes on a fresh dialog.
			simpleDialog.dismissAllowingStateLoss();
			simpleDialog = null;
			simpleDialog = new SimpleDialogFragment();
		}
		simpleDialog.setTitle(title);
		simpleDialog.setMessage(message);
		simpleDialog.setCancelable(true);
		simpleDialog.setOkText(getString(R.string.confirm));
		simpleDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
		simpleDialog.show(fragmentManager, "simpleDialog");
	}
	
	private View.OnClickListener menuClickListener = new MainButtonClickListener(this);
}
