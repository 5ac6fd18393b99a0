/*
 * Drives the home screen: it inflates the layout and wires its buttons, switch and page carousel
 * to listener objects, each built with a reference back to this fragment, then keeps them in sync
 * with the agent's stored options. Lifecycle callbacks come in pairs. The usage tracker opens on
 * attach and closes on detach, and the agent service may start on create and stop on destroy. The
 * Carrot view, connectivity receiver, scheduler and one-second animator are set up in onStart and
 * torn down in onStop. Status refreshes, the update prompt, progress timeouts and delayed UI
 * reloads are all posted to one shared TaskScheduler. The background comes from a picked image, a
 * saved file, or a prepared asset or colour; applyBlurredBackground blurs a bitmap and fades it
 * in, and keeps the unblurred one for saveUserImage to persist.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.tunnel.web.XBroadcast;
import com.lanverio.app.base.APService;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.views.PageIndicatorView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.Target;

import java.io.FileOutputStream;

public final class HomeFragment extends Fragment implements ConnectionCheck {
		
	/**
	 * Answers the ConnectionCheck handed to CarrotUI through setChecker: true only when the status
	 * view has a status set and also marks MyFi active.
	 */
	@Override
	public final boolean isAvailable() {
		return currentStatusView.isStatusSet() && currentStatusView.isMyFiActive();
	}

	/***** tab delegation *******/		
				
	final String TAG = "HomeFragment@" + Integer.toHexString(hashCode());

	// state
	protected boolean resumed = false;
	Activity activity;
			
	/***** UI *******/
	View rootView;	
	// dot indicator
	PageIndicatorView pageIndicator;
	// image popup
	HomeBgPickerPopup popup;
	// dialog popup
	ProgressDialog progressDialog;
	/**
	 * Status text colours for the checked and unchecked states; they start at -1 and are filled in
	 * from resources by updateSwitches.
	 */
	private int greenColor = -1;
	private int grayColor = -1;
			
	ConnectivityManager connectivityManager;
	// toggle title, status
	CheckBox ansCheckBox;
	TextView statusText;
	HomeCurrentStatusView currentStatusView;
	// status background
	View backgroundView;
	// max wifi
	private View maxButton;
	private View maxText;
	private View maxClickableMark;

	private View statusGroup;

	private CarrotUI carrotUi;
	// image view pager
	HomePagerAdapter pagerAdapter;
	
	/***** state *******/	
	// background
	Bitmap backgroundBitmap;
	/**
	 * With hasPickedImage set, loadBackground uses userImageUri if present, else the prepared
	 * background at backgroundIndex; -1 means no prepared one was chosen.
	 */
	boolean hasPickedImage = false;
	int backgroundIndex = -1;
  /**
   * Raised whenever a new view is inflated, so the next onStart paints a background into it even
   * with no picked image.
   */
  private boolean backgroundPending;
	Uri userImageUri;	
	private StatusListener carrotListener;
	
	/**
	 * Caches the activity and its ConnectivityManager, which later callbacks read from these
	 * fields. Any failure here is logged instead of thrown. The usage tracker opened here is
	 * closed again in onDetach.
	 */
	@Override
	public final void onAttach(Activity activity) {		
		Logger.logWarning("PROJX", TAG, "onAttach");
		try {
			this.activity = activity;
			this.connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);					
			
			// picasso
			Picasso.with(activity).setLoggingEnabled(AgentConfig.isDebug());
			Picasso.with(activity).setIndicatorsEnabled(AgentConfig.isDebug());	
			
			// open usage tracker when in ui
			UsageTracker.getInstance(activity).open();
			
			super.onAttach(activity);
		} catch (Throwable e) {
			Logger.logErrorTrace("PROJX", TAG, e);
		}
	}
	
	/**
	 * Starts the agent service if it is not already running; onDestroy stops it again unless an
	 * option is still on. The pager adapter is built here because onCreateView reads its page
	 * count.
	 */
	@Override
	public final void onCreate(Bundle state) {
		if (!XBroadcast.isServiceRunning(activity)) {
			APService.startAgentService(activity, "HomeFragment");
		}
		
		// handler
		handler.start();
		// pager
		pagerAdapter = new HomePagerAdapter(this, getChildFragmentManager());
		pagerChangeListener = new CarouselPageTransformer(this);
		
		super.onCreate(state);
	}
	
	/**
	 * The checkbox stays disabled until updateSwitches has set it from stored preferences.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		Logger.logInfo("PROJX", TAG, "onCreateView");
			
		
		// Child UI
		rootView = inflater.inflate(R.layout.page_home, container, false);		
		ansCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_ans);
		ansCheckBox.setEnabled(false);
		statusText = (TextView) rootView.findViewById(R.id.x_ansswitch_tv);
		backgroundView = rootView.findViewById(R.id.home_background);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(getString(R.string.wait_please));
		
		// page indicator
		pageIndicator = (PageIndicatorView) rootView.findViewById(R.id.page_indicator);
		pageIndicator.setPageCount(pagerAdapter.getPageCount());
		
		// pager
		final ViewPager rootViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);		
		// Page events reach the listeners in the order they were added: the carousel transformer
		// first, then pageListener.
		rootViewPager.addOnPageChangeListener(pagerChangeListener);
		// An offscreen limit equal to the page count keeps every page alive instead of rebuilding
		// pages on swipe.
		rootViewPager.setOffscreenPageLimit(pagerAdapter.getPageCount());
		rootViewPager.addOnPageChangeListener(pageListener);
		rootViewPager.setAdapter(pagerAdapter);			
		
		// prepare ANS button
		ansCheckBox.setOnTouchListener(ansTouchListener);
		ansCheckBox.setOnCheckedChangeListener(ansCheckedListener);				
		
		// set button listeners
		rootView.findViewById(R.id.photo_ib).setOnClickListener(photoClickListener);		
		rootView.findViewById(R.id.myfi_bt).setOnClickListener(myFiClickListener);			
		rootView.findViewById(R.id.share_ib).setOnClickListener(shareClickListener);
		
		maxButton = rootView.findViewById(R.id.max_bt);
		maxButton.setOnClickListener(maxWifiClickListener);
		maxText = rootView.findViewById(R.id.max_tv);
		maxClickableMark = rootView.findViewById(R.id.max_clickable_mark);
		rootView.findViewById(R.id.stats_ib).setOnClickListener(statsClickListener);
		
		currentStatusView = (HomeCurrentStatusView) rootView.findViewById(R.id.home_current_status_view);		
		backgroundPending = true;							
		statusGroup = rootView.findViewById(R.id.status_group);
		
		return rootView;
	}		
	
	/**
	 * Attaches the Carrot view, resumes scheduled work, refreshes the switches, background and
	 * status, and starts the repeating animator; onStop undoes each step. Errors in the main block
	 * go to the debug reporter instead of crashing the screen.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		
		final View rootView = this.rootView;		
		// The Carrot listener and view are created once and reused across later starts of this
		// fragment.
		if(carrotListener  == null) {
		  carrotListener = new CarrotResultListener(this);
		}
		if (carrotUi == null) {
			carrotUi = new CarrotUI(activity);
			carrotUi.setChecker(this);
			carrotUi.setListener(carrotListener);
		}
		ViewGroup cW = (ViewGroup)rootView.findViewById(R.id.carrot_container);
		// onStop removes every view from this container, which lets the same CarrotUI instance be
		// added again here; Android refuses to add a view that still has a parent.
		cW.addView(carrotUi);
		
		Logger.logInfo("PROJX", TAG, "onStart");
		
		// resume the handler
		try {
			handler.start();				
			// The update prompt takes priority over the tutorial dialog. It is posted 500 ms
			// later, after removing any queued copy, so only one is pending.
			if (UpdateDialogFragment.shouldShowPrompt()) {
				// show the update prompt
				handler.remove(popupRunnable);
				handler.postDelayed(popupRunnable, 500);				
			} else if (UiPrefs.isTutorialPending()) {
				showFirstDisconnDialog();
			}
			
			// update switches
			updateSwitches();			
			// Reloads the background for a freshly inflated view or whenever an image was picked;
			// otherwise the existing view keeps what it shows.
			if(backgroundPending || hasPickedImage) {
				loadBackground();
			} 
			// Cleared so later restarts of the same view skip the reload unless an image was
			// picked.
			backgroundPending = false;
					
			// register listener
			activity.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
			// countdown animator
			if (animatorListener == null) {
				// The listener is created once and attached to each new animator.
				animatorListener = new CountdownAnimatorListener(this);
			}

			// A 0-to-1 animator lasting 1000 ms and repeating forever gives the countdown listener
			// one cycle per second. A new one is built on every start because onStop cancels the
			// old one.
			animator = ValueAnimator.ofInt(0, 1);
			animator.setDuration(1000).setInterpolator(new LinearInterpolator());
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addListener(animatorListener);
			animator.start();
			
			// get status
			updateCurrentStatus2();
			
			if(carrotUi != null) {
			  carrotUi.start();
			}			
		} catch (Throwable t) {
			DebugReporter.reportError(TAG, t, 1110300000L);			
		}
	}			
	
	/**
	 * Reverses onStart. It detaches the Carrot view, drops pending status and popup tasks,
	 * dismisses the progress dialog, unregisters the receiver, stops the scheduler and stops the
	 * animator.
	 */
	@Override
	public final void onStop() {		
		Logger.logDebug("PROJX", TAG, "onStop");
		
		final View rootView = this.rootView;		
		
		((ViewGroup)rootView.findViewById(R.id.carrot_container)).removeAllViews();
		
		// stop the status and popup tasks
		handler.remove(statusRunnable);
		handler.remove(popupRunnable);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}				
		
		// Must stay paired with the registration in onStart; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		activity.unregisterReceiver(connectivityReceiver);
		
		// pause the handler			
		handler.stop();							
		
		// countdown animation
		animator.removeAllListeners();		
		// The listeners were removed first, so this cancel does not deliver onAnimationCancel or
		// onAnimationEnd to the countdown listener.
		animator.cancel();
		
		if(carrotUi != null) {
		  carrotUi.stop();
		}
		
		super.onStop();
	}
	
	/**
	 * The agent service keeps running while isAnyOptionXC reports an option on. The scheduler is
	 * quit for good here, whereas onStop only stops it.
	 */
	@Override
	public final void onDestroy() {
		Logger.logDebug("PROJX", TAG, "onDestroy");
		
		if (!AgentPrefs.isAnyOptionXC()) {
			// stop agent service if no option is enabled
			APService.stopAgentService(activity, "HomeFragment");
		}
		
		// stop the handler
		this.handler.quit();				
		super.onDestroy();
	}
	
	@Override
	public final void onDetach() {
		Logger.logWarning("PROJX", TAG, "onDetach");
		
		// close usage tracker when home UI is gone
		UsageTracker.getInstance(activity).close();
		
		super.onDetach();
	}
	
	/***** Event delegation *******/
	
	public final boolean hidePopup() {
		// Returns true only when the picker popup was showing and has now been cancelled, so the
		// caller can tell whether anything was closed.
		boolean handled = false;
		if (popup != null && popup.isShowing()) {
			popup.cancel2();
			handled = true;
		}
		return handled;
	}
	
	/***** Utils *******/		
	
	final void updateCurrentStatus2() {
		// Schedules statusRunnable according to the active network. With no network, or a negative
		// type, it retries after 1 s. On a non-Wi-Fi network it runs at once. On Wi-Fi the status
		// view first shows "Checking..." and the run follows after 700 ms. Each branch removes any
		// queued run before posting, so calls from here leave at most one pending.
		Logger.logDebug("PROJX", TAG, "updateCurrentStatus()");
		handler.remove(statusRunnable);
		
		NetworkInfo currentNetwork = this.connectivityManager.getActiveNetworkInfo();
		statusGroup.setVisibility(View.VISIBLE);
		if (currentNetwork == null || currentNetwork.getType() < 0) {
	    handler.remove(statusRunnable);
	    handler.postDelayed(statusRunnable, 1000);   // 1 sec
		 } else if (currentNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
       handler.remove(statusRunnable);
       handler.post(statusRunnable);
		 } else { // Wi-Fi
      currentStatusView.updateStatus(false, true);
      currentStatusView.setTitle("Wi-Fi");
      currentStatusView.setSubText("Checking...");
       handler.remove(statusRunnable);
       handler.postDelayed(statusRunnable, 700);
		 }
	}
	
	/**
	 * Uses the child fragment manager, so the dialog belongs to this fragment rather than to the
	 * activity.
	 */
	final void showFirstDisconnDialog() {
		final FragmentManager fr = getChildFragmentManager();
		DisconnDialogFragment df = new DisconnDialogFragment();
		df.show(fr, "DialogFirstDisconn");
	}
	
	/**
	 * Syncs the UI with stored options. Pager items 0 and 2 are selected when any option is on,
	 * while item 1 and the checkbox follow isOptionXC1. The max button, its mark and the status
	 * text and colour then follow the checkbox. It ends by re-enabling the checkbox and dismissing
	 * the progress dialog, undoing what setAnsEnabled and showProgress set up.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	final void updateSwitches() {		
		Logger.logDebug("PROJX", TAG, "updateSwitches");						
		
		// color		
		if (grayColor < 0) {
			final Resources resources = activity.getResources();
			grayColor = resources.getColor(R.color.gray);
			greenColor = resources.getColor(R.color.green);	
		}
				
		// ANS
		// icon		
		((PageItem) pagerAdapter.getItem(0)).setSelected(AgentPrefs.isAnyOptionXC());		
		
		// setChecked notifies ansCheckedListener whenever the stored value differs from the
		// current state.
		ansCheckBox.setChecked(AgentPrefs.isOptionXC1());
		
		((PageItem) pagerAdapter.getItem(1)).setSelected(AgentPrefs.isOptionXC1());				
		
		((PageItem) pagerAdapter.getItem(2)).setSelected(AgentPrefs.isAnyOptionXC());
		
		if (ansCheckBox.isChecked()) {
			maxButton.setEnabled(true);
			maxText.setEnabled(true);
			maxClickableMark.setVisibility(View.VISIBLE);
			statusText.setText(R.string.on_kr);
			statusText.setTextColor(greenColor);						
		} else {
			maxButton.setEnabled(false);
			maxText.setEnabled(false);
			maxClickableMark.setVisibility(View.GONE);
			statusText.setText(R.string.off_kr);			
			statusText.setTextColor(grayColor);
		}
		ansCheckBox.setEnabled(true);
		
		progressDialog.dismiss();		
	}
	
	/**
	 * Stores the option, then disables the checkbox and greys the status text until updateSwitches
	 * re-enables it. When enabling, the config intent is sent only if the service already runs.
	 * When disabling, it is sent only if isAnyOptionXC still reports another option on.
	 */
	void setAnsEnabled(boolean enabled) {
		ansCheckBox.setEnabled(false);
		statusText.setTextColor(getResources().getColor(R.color.gray_semi));
		EventLogger.getInstance(activity);
		AnalyticsReporter.addUbReport(EventLogger.cleanSlowWifi(enabled).toMap());
		AgentPrefs.setOptionXC1(enabled);
		if (enabled) {
			if (XBroadcast.isServiceRunning(activity)) {
				XBroadcast.sendServiceIntent(activity, TAG, "X_ANSCONFIG");
			}
		} else if (AgentPrefs.isAnyOptionXC()) {
			XBroadcast.sendServiceIntent(activity, TAG, "X_ANSCONFIG");
		}
		Logger.logDebug("PROJX", TAG, "updateDelayedUI");
		// Removing before posting collapses rapid toggles into one delayed UI reload, 500 ms after
		// the last toggle.
		handler.remove(delayedUiRunnable);
		handler.postDelayed(delayedUiRunnable, 500);
	}
	
	/**
	 * Each call queues its own timeout task 5 s later; updateSwitches and onStop dismiss the
	 * dialog without waiting for it.
	 */
	void showProgress() {
		progressDialog.show();
		handler.postDelayed(new ProgressTimeoutTask(this), 5000);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDebug("PROJX", TAG, "onActivityResult " + requestCode + " " + resultCode);
		
		// For the image picker request, only a successful result that carries data records the URI
		// and sets hasPickedImage for loadBackground. Cancelled or empty results leave the current
		// background choice unchanged.
		switch (requestCode) {
		
		// image picker
		case 100:
			if (resultCode == Activity.RESULT_OK && data != null) {
				userImageUri = data.getData();	
				hasPickedImage = true;
			}
			break;	
			
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
  /***** Background *******/
	
  final void loadBackground() {		
		// Picks the source in priority order. First comes a picked URI, then a picked prepared
		// background by index, then the file named by getTextU101 (saveUserImage stores one
		// there), and last a prepared background at UiPrefs' random index. If an image was picked
		// but neither a URI nor an index is set, nothing loads. URI images are resized to a square
		// of half the screen width, e.g. 540x540 on a 1080-pixel-wide screen, and centre-cropped.
		if (hasPickedImage) {
			if (userImageUri != null) {
				final Uri uri = userImageUri;
				Logger.logInfo("PROJX", TAG, "loadUserImage " + uri.getPath());		
				final int bestWidth = getResources().getDisplayMetrics().widthPixels;
				Picasso.with(activity).load(uri).resize(bestWidth / 2, bestWidth / 2).centerCrop().into(imageTarget);
			}
			else if (backgroundIndex >= 0) {
				loadPreparedImage(HomeBgPickerPopup.getBackgrounds().get(backgroundIndex));
			}
		} else {
			final String fileName = AgentPrefs.getTextU101();
			final int randomIndex    = UiPrefs.getRandomIndex();
			final BackgroundItem bgItem = HomeBgPickerPopup.getBackgrounds().get(randomIndex);
	      Logger.logDebug("PROJX", TAG, "userFileName " + fileName.toString());
	      Logger.logDebug("PROJX", TAG, "bgItem " + bgItem.toString());
			// An empty stored name means no image has been saved.
			if (fileName.length() == 0) {
				loadPreparedImage(bgItem);
			} else {
		    // getFileStreamPath resolves the name inside the app's private files directory, where
		    // saveUserImage wrote it.
		    Picasso.with(activity).load(activity.getFileStreamPath(fileName)).into(imageTarget);
			}
		}
	}
	
	private void loadPreparedImage(BackgroundItem bg) {
		Logger.logInfo("PROJX", TAG, "loadPreparedImage " + bg.toString());
		// A non-zero colour wins and fades in as a plain fill over 1400 ms; colour 0 falls back to
		// the item's asset file under bg/, sized like a picked image.
		if (bg.color != 0) {
			ColorDrawable colorDrawable = new ColorDrawable(bg.color);
			colorDrawable.setBounds(0, 0, 10, 10);
			backgroundView.setAlpha(0);
			backgroundView.setBackground(colorDrawable.mutate());
			backgroundView.animate().setListener(null).alpha(1).setDuration(1400).setInterpolator(new DecelerateInterpolator()).start();
		} else {
			final Uri uri = Uri.parse("file:///android_asset/bg/" + bg.fileName);
			final int bestWidth = getResources().getDisplayMetrics().widthPixels;
			Picasso.with(activity).load(uri).resize(bestWidth / 2, bestWidth / 2).centerCrop().into(imageTarget);
		}
	}
	
	void applyBlurredBackground(Bitmap bitmap) {
		// Does nothing once the fragment is detached or being removed. The unblurred bitmap is
		// kept in backgroundBitmap for saveUserImage, while the blur works on a mutable copy.
		if (!isDetached() && !isRemoving()) {
			backgroundBitmap = bitmap;
			final Bitmap source = backgroundBitmap;
			Bitmap blurred;
			// SDK_INT above 16 means API 17 or later, where RenderScript's intrinsic blur runs
			// with radius 18. Its native objects are destroyed once the result has been copied
			// out.
			if (Build.VERSION.SDK_INT > 16) {
				blurred = source.copy(source.getConfig(), true);
				RenderScript script = RenderScript.create(activity);
				Allocation input = Allocation.createFromBitmap(script, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
				Allocation output = Allocation.createTyped(script, input.getType());
				ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
				blur.setRadius(18);
				blur.setInput(input);
				blur.forEach(output);
				output.copyTo(blurred);
				input.destroy();
				output.destroy();
				blur.destroy();
				script.destroy();
			} else {
				// software stack blur with radius 18
				blurred = source.copy(source.getConfig(), true);
				int width = blurred.getWidth();
				int height = blurred.getHeight();
				int[] pixels = new int[width * height];
				Log.e("pix", width + " " + height + " " + pixels.length);
				blurred.getPixels(pixels, 0, width, 0, 0, width, height);
				int maxX = width - 1;
				int maxY = height - 1;
				int size = width * height;
				// The horizontal pass writes per-channel results here; the vertical pass reads
				// them and writes the final colours back into pixels.
				int[] reds = new int[size];
				int[] greens = new int[size];
				int[] blues = new int[size];
				// Caches clamped source positions, sized for the longer side. The horizontal pass
				// fills it with column indices on its first row, and the vertical pass refills it
				// with row offsets on its first column.
				int[] edges = new int[Math.max(width, height)];
				// lookup table dividing a weighted sum by 361
				int[] divide = new int[92416];
				// The weights 19-|offset| for offsets -18..18 add up to 19 + 2*(1+...+18) = 361. A
				// channel sum is therefore at most 255*361 = 92055, which fits within this
				// 92416-entry (361*256) table.
				for (int n = 0; n < 92416; n++) {
					divide[n] = n / 361;
				}
				// Ring buffer holding the RGB values of the window's 37 entries; stackPointer
				// marks the centre slot.
				int[][] stack = new int[37][3];
				int rowStart = 0;
				int index = 0;
				// horizontal pass
				for (int y = 0; y < height; y++) {
					int inBlue = 0;
					int inRed = 0;
					int outBlue = 0;
					int outGreen = 0;
					int outRed = 0;
					int sumBlue = 0;
					int sumGreen = 0;
					int sumRed = 0;
					int inGreen = 0;
					// Prefills the window for x = 0, repeating the row's first pixel for negative
					// offsets. The out sums hold the centre and left half, and the in sums hold
					// the right half.
					for (int offset = -18; offset <= 18; offset++) {
						int pixel = pixels[Math.min(maxX, Math.max(offset, 0)) + index];
						int[] entry = stack[offset + 18];
						entry[0] = (0xff0000 & pixel) >> 16;
						entry[1] = (0xff00 & pixel) >> 8;
						entry[2] = pixel & 0xff;
						int weight = 19 - Math.abs(offset);
						sumRed += entry[0] * weight;
						sumGreen += entry[1] * weight;
						sumBlue += weight * entry[2];
						if (offset > 0) {
							inRed += entry[0];
							inGreen += entry[1];
							inBlue += entry[2];
						} else {
							outRed += entry[0];
							outGreen += entry[1];
							outBlue += entry[2];
						}
					}
					int stackPointer = 18;
					// Each step emits the current weighted average and drops the leftmost entry.
					// It then loads the pixel 19 columns to the right, clamped to the last column,
					// into that freed slot. Finally it advances the centre, so one entry moves
					// from the in half to the out half.
					for (int x = 0; x < width; x++) {
						reds[index] = divide[sumRed];
						greens[index] = divide[sumGreen];
						blues[index] = divide[sumBlue];
						int nextSumRed = sumRed - outRed;
						int nextSumGreen = sumGreen - outGreen;
						int nextSumBlue = sumBlue - outBlue;
						// (stackPointer - 18 + 37) % 37 is the slot at offset -18 from the centre;
						// e.g. stackPointer 18 gives slot 0.
						int[] entry = stack[(stackPointer - 18 + 37) % 37];
						int nextOutRed = outRed - entry[0];
						int nextOutGreen = outGreen - entry[1];
						int nextOutBlue = outBlue - entry[2];
						if (y == 0) {
							edges[x] = Math.min(x + 18 + 1, maxX);
						}
						int pixel = pixels[edges[x] + rowStart];
						entry[0] = (0xff0000 & pixel) >> 16;
						entry[1] = (0xff00 & pixel) >> 8;
						entry[2] = pixel & 0xff;
						int nextInRed = inRed + entry[0];
						int nextInGreen = inGreen + entry[1];
						int nextInBlue = inBlue + entry[2];
						sumRed = nextSumRed + nextInRed;
						sumGreen = nextSumGreen + nextInGreen;
						sumBlue = nextSumBlue + nextInBlue;
						stackPointer++;
						stackPointer %= 37;
						int[] next = stack[stackPointer % 37];
						outRed = nextOutRed + next[0];
						outGreen = nextOutGreen + next[1];
						outBlue = nextOutBlue + next[2];
						inRed = nextInRed - next[0];
						inGreen = nextInGreen - next[1];
						inBlue = nextInBlue - next[2];
						index++;
					}
					rowStart += width;
				}
				// vertical pass
				for (int x = 0; x < width; x++) {
					int inBlue = 0;
					int inRed = 0;
					int outBlue = 0;
					int outGreen = 0;
					int outRed = 0;
					int sumBlue = 0;
					int sumGreen = 0;
					int sumRed = 0;
					int rowOffset = width * -18;
					int inGreen = 0;
					for (int offset = -18; offset <= 18; offset++) {
						int position = Math.max(0, rowOffset) + x;
						int[] entry = stack[offset + 18];
						entry[0] = reds[position];
						entry[1] = greens[position];
						entry[2] = blues[position];
						int weight = 19 - Math.abs(offset);
						sumRed += reds[position] * weight;
						sumGreen += greens[position] * weight;
						sumBlue += blues[position] * weight;
						if (offset > 0) {
							inRed += entry[0];
							inGreen += entry[1];
							inBlue += entry[2];
						} else {
							outRed += entry[0];
							outGreen += entry[1];
							outBlue += entry[2];
						}
						if (offset < maxY) {
							rowOffset += width;
						}
					}
					int stackPointer = 18;
					int target = x;
					for (int y = 0; y < height; y++) {
						// Keeps the original alpha byte and replaces only the RGB channels with
						// the blurred values.
						pixels[target] = ~0xffffff & pixels[target] | divide[sumRed] << 16 | divide[sumGreen] << 8 | divide[sumBlue];
						int nextSumRed = sumRed - outRed;
						int nextSumGreen = sumGreen - outGreen;
						int nextSumBlue = sumBlue - outBlue;
						int[] entry = stack[(stackPointer - 18 + 37) % 37];
						int nextOutRed = outRed - entry[0];
						int nextOutGreen = outGreen - entry[1];
						int nextOutBlue = outBlue - entry[2];
						if (x == 0) {
							edges[y] = Math.min(y + 19, maxY) * width;
						}
						int sourcePosition = edges[y] + x;
						entry[0] = reds[sourcePosition];
						entry[1] = greens[sourcePosition];
						entry[2] = blues[sourcePosition];
						int nextInRed = inRed + entry[0];
						int nextInGreen = inGreen + entry[1];
						int nextInBlue = inBlue + entry[2];
						sumRed = nextSumRed + nextInRed;
						sumGreen = nextSumGreen + nextInGreen;
						sumBlue = nextSumBlue + nextInBlue;
						stackPointer++;
						stackPointer %= 37;
						int[] next = stack[stackPointer];
						outRed = nextOutRed + next[0];
						outGreen = nextOutGreen + next[1];
						outBlue = nextOutBlue + next[2];
						inRed = nextInRed - next[0];
						inGreen = nextInGreen - next[1];
						inBlue = nextInBlue - next[2];
						target += width;
					}
				}
				Log.e("pix", width + " " + height + " " + pixels.length);
				blurred.setPixels(pixels, 0, width, 0, 0, width, height);
			}
			// setListener(null) clears any listener left on the view's shared property animator
			// before the 1400 ms fade-in.
			BitmapDrawable drawable = new BitmapDrawable(getResources(), blurred);
			backgroundView.setAlpha(0);
			backgroundView.setBackground(drawable);
			backgroundView.animate().setListener(null).alpha(1).setDuration(1400).setInterpolator(new DecelerateInterpolator()).start();
		}
	}
	
	/**
	 * Writes the unblurred bitmap to the private file background.png. It records that name so
	 * loadBackground uses the file on later starts when no image is picked; PNG ignores the
	 * quality value 70. Picasso's cache is cleared so a later load of the same name is not served
	 * stale. The bitmap is recycled and nulled in every case, so a second call without a new image
	 * does nothing.
	 */
	void saveUserImage() {
		Logger.logInfo("PROJX", TAG, "saveUserImage!!");
		if (backgroundBitmap != null) {
			try {
				FileOutputStream stream = activity.openFileOutput("background.png", Context.MODE_PRIVATE);
				backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
				stream.close();
				AgentPrefs.setTextU101("background.png");
				PicassoTools.clearCache(Picasso.with(activity));
			} catch (Exception e) {
				Logger.logErrorTrace("PROJX", TAG, e);
			} finally {
				if (backgroundBitmap != null) {
					backgroundBitmap.recycle();
					backgroundBitmap = null;
				}
			}
		}
	}
				
	UpdateDialogFragment connectivityHelper;
	
	/***** Init *******/	
	
	// Carousel	
	private CarouselPageTransformer pagerChangeListener;
	
	// countdown
	private ValueAnimator animator;
	private CountdownAnimatorListener animatorListener;
		
	// handler
	TaskScheduler handler                = new TaskScheduler(ThreadType.MAIN, TAG);
	volatile long                      lastUpdateTime = 0;
	volatile int                       updateCounter  = 0;
	long                               unusedTimestamp   = 0;
	
  /**
   * These tasks and listeners are built once per fragment instance, each given this fragment, and
   * reused across view recreations.
   */
  private NamedRunnable popupRunnable    = new UpdateCheckTask(this, "popupRn");	
	DialogActionListener timerTask            = new ReadyListener(this);								
	private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
	NamedRunnable statusRunnable     = new StatusRefreshTask(this);
  // toggle button
	private View.OnTouchListener ansTouchListener = new PressTouchListener(this); 	
	private CompoundButton.OnCheckedChangeListener ansCheckedListener = new CheckedChangeListener(this); 	
	NamedRunnable delayedUiRunnable = new ReloadTask(this);
	// button
	private View.OnClickListener myFiClickListener = new MyFiClickListener(this); 			
	private View.OnClickListener maxWifiClickListener = new MaxWifiClickListener(this); 
	private View.OnClickListener photoClickListener = new PopupClickListener(this); 
	private View.OnClickListener shareClickListener = new ShareClickListener(this); 
	BgPickerCallback popupListener = new PhotoPickListener(this);
	private View.OnClickListener statsClickListener = new StatsClickListener(this); 

	/**
	 * Picasso holds its targets only weakly, so this field keeps the target reachable until a load
	 * completes.
	 */
	private Target imageTarget = new BitmapLoadTarget(this);
	private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);
}
