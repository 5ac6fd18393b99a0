/*
 * Read-only content provider. Before each query it copies the agent's current settings from
 * AgentPrefs, AgentConfig and BbPolicy into AgentInfoDatabase, then returns that database's
 * cursor. Insert, delete and update do nothing, and getType returns null. Failures are logged and
 * yield null.
 */
package com.lanverio.mao.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.BbMode;
import com.lanverio.mao.agent.BbPolicy;

public class InfoDBProvider extends ContentProvider {
    private final String tag = "infoDBProvider@"+Integer.toHexString(hashCode());
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.lanverio.mao.agent.contentprovider/db");
	
	AgentInfoDatabase database;

	@Override
	public boolean onCreate() {
		// If getInstance throws, onCreate returns false and database stays null; later queries
		// then fail inside their try and return null.
		try {
			database = AgentInfoDatabase.getInstance(getContext());
			return true;
		} catch (Throwable t) {
			Log.e("PROJX",tag,t);
		}
		return false;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		try {
			// Gives AgentPrefs this provider's context when it has none yet, before the reads
			// below.
			if(AgentPrefs.getContext() == null){
				AgentPrefs.setContext(getContext());
			}
			database.setBbSupported(BbPolicy.getMode() != BbMode.NONE);
			database.setEnabled(AgentPrefs.isOptionB026());
			database.setPort(AgentPrefs.getIndexP001());
			database.setRedirect(AgentPrefs.isConfigA008());
			database.setAgreed(AgentPrefs.isOptionB024());
			database.setStreamOpen(AgentPrefs.isOptionB038());
			database.setCommercial(AgentConfig.isCommercial());
			database.setReleaseType(AgentConfig.getChannelTag());
			database.setPolicyChanged(AgentPrefs.isOptionB044());
			
			Cursor infoCursor = database.queryAgentInfo();
			if (infoCursor != null) {
				// Registers the uri on the cursor so content observers of that uri are notified of
				// changes.
				infoCursor.setNotificationUri(getContext().getContentResolver(), uri);
				return infoCursor;
			}
		} catch (Throwable t) {
			Log.e("PROJX",tag, t);
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
		return 0;
	}
}
