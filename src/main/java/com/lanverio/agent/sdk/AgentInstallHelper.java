/*
 * Decides what to show when the host app needs the agent package: an update prompt if the
 * installed agent's versionCode is too low, an install prompt if it is absent, or otherwise a
 * launch of the agent's main activity, unless the agent's content provider reports prior agreement
 * and no policy change. Both prompts register the shared package-added receiver before they
 * appear, and their cancel handlers unregister it. The install button either opens the market
 * listing or, when pendingApkPath is set, copies that asset and hands it to the system installer.
 * Each path that shows or launches something ends by setting the "initializing" preference flag.
 */
package com.lanverio.agent.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class AgentInstallHelper {
	private static boolean sEnabled = true;
	@SuppressWarnings("unused")
	private static boolean sUnused = false;

	/**
	 * Asset name used by the install button; while null, the button opens the market listing
	 * instead. The value is read when the button is clicked, so it must be set before the user
	 * taps install.
	 */
	static String pendingApkPath = null;

	/**
	 * Any package the manager finds under the agent name counts as installed;
	 * NameNotFoundException, thrown when it is absent, maps to false.
	 */
	public static boolean isAgentInstalled(final Context context) {
		AgentLogger.logDebug("isInstalled");

		boolean isInstalled = false;

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(
					"com.lanverio.cleanwifi", 0);

			isInstalled = "com.lanverio.cleanwifi".equals(info.packageName);

		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	/**
	 * Scales by the screen's display metrics; for example, 10dp at density 2.0 gives 20.0px, which
	 * callers truncate to an int.
	 */
	private static float dpToPx(final Context context, final int dp) {
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

		return pixels;
	}

	/**
	 * Returns the host app's own label, which the update prompt puts in front of its message; a
	 * failed lookup returns an empty string.
	 */
	private static String getAppLabel(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;

		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}

		return packageManager.getApplicationLabel(applicationInfo).toString();
	}

	/**
	 * Copies the asset into app-private storage under the same name, then opens the system
	 * installer on that copy, which it may read through the app's file provider. pathToApk serves
	 * as both asset path and file name, so openFileOutput rejects it if it contains a path
	 * separator.
	 */
	public static void installApkFromAssets(final Context context,
			final String pathToApk) throws IOException {
		AgentLogger.logDebug("installApkInAssets");

		InputStream is = context.getAssets().open(pathToApk);
		FileOutputStream fos = context.openFileOutput(pathToApk,
				Context.MODE_PRIVATE);

		int len = 0;
		byte[] buffer = new byte[1024];

		// Copies in 1 KB chunks until read returns -1, writing only the len bytes actually read in
		// each pass.
		while ((len = is.read(buffer)) != -1)
			fos.write(buffer, 0, len);

		fos.close();
		is.close();

		File file = context.getFileStreamPath(pathToApk);
		// The authority is the host package name plus ".agentfiles", so it must match a
		// FileProvider that the host app declares under that name.
		Uri apkURI = FileProvider.getUriForFile(context, context.getPackageName() + ".agentfiles", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer, and the read grant lets the
		// installer open the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * The branch order matters: the first test catches an installed but outdated agent, the second
	 * an absent one, and only an installed, allowed agent reaches the provider query in the final
	 * branch.
	 */
	public static void showAgentDialog(final Context context) {
		String title = null;
		String body = null;
		String cancel = null;
		String ok = null;

		if (isAgentInstalled(context) && isAgentVersionAllowed(context) == false) {
			AgentLogger.logDebug("allowVersionShowUpdateDialog");

			// A language code of "ko", matched ignoring case, selects the Korean strings; any
			// other language, or a null locale, falls back to English.
			Locale locale = context.getResources().getConfiguration().locale;
			String language = null;

			if (locale != null)
				language = locale.getLanguage();

			if (language != null) {
				if (language.equalsIgnoreCase("ko")) {
					body = new String(
							" 는 현재 설치된 AirSocket 버전과 연동 되지 않습니다. AirSocket을 이용하시려면, 새 버전으로 꼭 업데이트 하신 후에 다시 사용 설정을 해주세요.");
					ok = new String("설치");
					cancel = new String("취소");
					title = "AirSocket을 업데이트 합니다.";
				} else {
					body = new String(
							" does not interwork with the current version of AirSocket. Update AirSocket with the new version, and then make settings again.");
					ok = new String("OK");
					cancel = new String("Cancel");
					title = "updating AirSocket";
				}
			} else {
				body = new String(
						" does not interwork with the current version of AirSocket. Update AirSocket with the new version, and then make settings again.");
				ok = new String("OK");
				cancel = new String("Cancel");
				title = "updating AirSocket";
			}

			// ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so without the "package"
			// scheme the filter would match none of them.
			final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			context.registerReceiver(receiver, filter);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			// The body begins with a space so that it follows the label; an empty label leaves
			// that space at the start of the message.
			builder.setMessage(getAppLabel(context) + body);
			// Not cancelable, so back presses and outside taps cannot close it; only its buttons
			// can.
			builder.setCancelable(false);

			builder.setPositiveButton(ok, new UpdateClickListener(context));
			builder.setNegativeButton(cancel, new ReceiverUnregisterListener(context));
			builder.show();

			markInitializing(context);
		} else if (isAgentInstalled(context) == false) {
			AgentLogger.logDebug("showInstallDialogForMarket");

			Locale locale = context.getResources().getConfiguration().locale;
			String language = null;

			if (locale != null)
				language = locale.getLanguage();

			if (language != null) {
				if (language.equalsIgnoreCase("ko")) {
					body = new String(
							"AirSocket 기능을 사용하시면, 재생 중 끊김을 막아주고, 자동으로 최적의 Wi-Fi를 최대한 사용하게 하여 데이터 요금도 절약할 수 있습니다. \n\n AirSocket 을 설치하시겠습니까? (무료)");
					ok = new String("설치");
					cancel = new String("취소");
					title = "AirSocket을 설치합니다.";
				} else {
					body = new String(
							"AirSocket provides seamless video experience while saving your data charges by finding and using the best Wi-Fi as much as possible. \n\n Install AirSocket? (Free of charge)");
					ok = new String("OK");
					cancel = new String("Cancel");
					title = "Installing AirSocket";
				}
			} else {
				body = new String(
						"AirSocket provides seamless video experience while saving your data charges by finding and using the best Wi-Fi as much as possible. \n\n Install AirSocket? (Free of charge)");
				ok = new String("OK");
				cancel = new String("Cancel");
				title = "Installing AirSocket";
			}

			final IntentFilter filter = new IntentFilter(
					Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			context.registerReceiver(receiver, filter);

			// Custom dialog: colored title bar, message, and cancel/ok buttons side by side
			Dialog dialog = new Dialog(context);
			// Removes the system title so that the colored TextView added below serves as the
			// title bar.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			ll.setBackgroundColor(Color.WHITE);

			// Ten dp, truncated to whole pixels, is used as padding on all four sides of the
			// message.
			int padding = (int)dpToPx(context, 10);

			TextView tv1 = new TextView(context);
			tv1.setText(body);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv1.setPadding(padding, padding, padding, padding);
			tv1.setBackgroundColor(Color.WHITE);
			tv1.setTextColor(Color.BLACK);

			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setFocusable(true);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			buttonLayout.setBackgroundColor(Color.WHITE);

			Button b1 = new Button(context);
			b1.setText(cancel);
			b1.setTextColor(Color.BLACK);
			b1.clearFocus();
			b1.setFocusable(true);
			// The touch listener returns false, so this click still runs after it; ACTION_UP sets
			// white first, then the click sets orange, which is the color that remains.
			b1.setOnClickListener(new DismissClickListener(context, dialog));
			b1.setOnTouchListener(new CancelTouchListener());

			Button b2 = new Button(context);
			b2.setText(ok);
			b2.setTextColor(Color.BLACK);
			b2.clearFocus();
			b2.setFocusable(true);
			b2.setOnClickListener(new InstallClickListener(context, dialog));
			b2.setOnTouchListener(new OkTouchListener());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Equal weights on equal MATCH_PARENT widths make the two buttons split the row evenly
			// on either side of the 1px divider.
			params.weight = 1;

			b1.setLayoutParams(params);
			b2.setLayoutParams(params);

			// View.setBackground exists only from API 16; the transparent color set below applies
			// on every API level.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				b1.setBackground(null);
				b2.setBackground(null);
			}

			b1.setBackgroundColor(Color.TRANSPARENT);
			b2.setBackgroundColor(Color.TRANSPARENT);

			buttonLayout.addView(b1);

			View vLine = new View(context);
			vLine.setLayoutParams(new LayoutParams(1,
					LayoutParams.MATCH_PARENT));
			vLine.setBackgroundColor(Color.GRAY);
			buttonLayout.addView(vLine);

			buttonLayout.addView(b2);

			TextView tv2 = new TextView(context);
			tv2.setText(title);
			tv2.setTextColor(Color.WHITE);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv2.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, (int)dpToPx(context, 35)));
			tv2.setBackgroundColor(0xFF2C9DCB);
			tv2.setGravity(Gravity.CENTER);
			// Views are added in the order title, message, 1px gray rule, button row, which is
			// their top-to-bottom order on screen.
			ll.addView(tv2);

			ll.addView(tv1);

			View vLine2 = new View(context);
			vLine2.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			vLine2.setBackgroundColor(Color.GRAY);
			ll.addView(vLine2);

			ll.addView(buttonLayout);

			// The dialog closes only through its two buttons, and of those only the cancel button
			// unregisters the receiver.
			dialog.setCancelable(false);
			dialog.setContentView(ll);
			dialog.show();

			markInitializing(context);
		} else {
			boolean isAgreed = false;

			// A null cursor, an empty result or a missing "agreed" column all leave isAgreed
			// false, which leads to launching the agent below.
			Cursor appCursor = context.getContentResolver().query(
					Types.providerUri, null, null, null, null);

			if (appCursor != null) {
				if (appCursor.moveToFirst() && appCursor.getColumnIndex("agreed") != -1)
					isAgreed = appCursor.getInt(appCursor
							.getColumnIndex("agreed")) == 1;

				AgentLogger.logDebug("agreed : " + isAgreed);

				appCursor.close();
			}

			boolean isChanged = false;

			if (isAgreed) {
				// A second query of the same URI reads "policychanged" from the first row; with no
				// such column or a null cursor, isChanged stays false.
				appCursor = context.getContentResolver().query(
						Types.providerUri, null, null, null, null);

				if (appCursor != null) {
					appCursor.moveToFirst();

					int idx = appCursor
							.getColumnIndex("policychanged");

					if (idx != -1) {
						isChanged = appCursor.getInt(idx) == 1;

						AgentLogger.logDebug("policychanged : " + isChanged);
					}

					appCursor.close();
				}

				// Agreed and unchanged: the method returns without launching anything and without
				// setting the initializing flag.
				if (isChanged == false)
					return;
			}

			// Reached when agreement is missing or the policy has changed; the agent's main
			// activity is started by explicit component in a new task, because the context may not
			// be an activity.
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.lanverio.cleanwifi",
					"com.lanverio.cleanwifi.MainActivity"));
			intent.putExtra("agree", true);
			intent.setPackage(context.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			markInitializing(context);
		}

    }
	
	/**
	 * True only when the agent is installed with a versionCode of at least 30032; for example,
	 * 30031 gives false and 30032 gives true. A missing package throws NameNotFoundException and
	 * yields false.
	 */
	private static boolean isAgentVersionAllowed(final Context context) {
		boolean allowVersion = false;

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo agentVersionInfo;

			agentVersionInfo = packageManager.getPackageInfo("com.lanverio.cleanwifi", 0);

			if (agentVersionInfo != null) {
				int agentVersion = agentVersionInfo.versionCode;
				int allowedVersion = 30032;
				
				AgentLogger.logDebug("TEST Types.AGENT_VERSION: "	+ allowedVersion);
				AgentLogger.logDebug("TEST agentVersion: " + agentVersion);
				if (agentVersion < allowedVersion) {
					AgentLogger.logDebug("TEST allowAgentVersion: old version ");
					allowVersion = false;
				} else {
					AgentLogger.logDebug("TEST allowAgentVersion: new version ");
					allowVersion = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			allowVersion = false;
			AgentLogger.logDebug("TEST allowAgentVersion : " + e1);
		}

		return allowVersion;
	}
	
	// Registered while a dialog waits for the agent package to be installed
	static BroadcastReceiver receiver = new AgentInstallReceiver();

	/**
	 * Stores "initializing" = true in the private "PrefName2" preferences; commit writes
	 * synchronously, so the flag is saved before showAgentDialog returns.
	 */
	private static void markInitializing(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"PrefName2", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("initializing", true);
		editor.commit();
	}

}
