/*
 * Static helpers that store typed values in one private SharedPreferences file and keep
 * android.preference widgets in step with it. Each put and get method reopens the file by name.
 * The save and bind methods copy a widget's current state into the file. The sync methods read the
 * file back into a widget looked up on a PreferenceActivity and refresh its summary where one is
 * shown.
 */
package com.lanverio.app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

/**
 * All values live in the private file "com.lanverio.mao.main"; each put uses commit(), which blocks
 * the caller until the write finishes.
 */
public final class AppPreferences
{
	public static void putBoolean(Context context, String key, boolean value)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * The getters return defaultValue when the key is absent; SharedPreferences throws
	 * ClassCastException if the key holds another type.
	 */
	public static boolean getBoolean2(Context context, String key, boolean defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);
	}
	
	public static void putInt(Context context, String key, int value)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt2(Context context, String key, int defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultValue);
	}
	
	public static void putLong(Context context, String key, long value)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLong2(Context context, String key, long defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		return preferences.getLong(key, defaultValue);
	}
	
	public static void putFloat(Context context, String key, float value)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static float getFloat2(Context context, String key, float defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		return preferences.getFloat(key, defaultValue);
	}
	
	public static void putString(Context context, String key, String value)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString2(Context context, String key, String defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}
	
	/**
	 * The summary becomes the text "true" or "false", and the checked state is saved under key.
	 */
	public static void bindCheckBoxPreference(Context context, String key, CheckBoxPreference preference)
	{
	    boolean isChecked = preference.isChecked();
	    
	    preference.setSummary(""+ isChecked);
	    putBoolean(context, key, isChecked);
	}
	
	/**
	 * The summary shows the chosen entry's label, while the stored string is its value.
	 */
	public static void saveListPreference(Context context, String key, ListPreference preference)
	{
	    CharSequence entry = preference.getEntry();

	    preference.setSummary(entry);
	    putString(context, key, preference.getValue());
	}
	
	public static void saveIntListPreference(Context context, String key, ListPreference preference)
	{
	    CharSequence entry = preference.getEntry();

	    preference.setSummary(entry);
	    // Integer.parseInt throws NumberFormatException for a null or non-integer value, so the
	    // list's entry values must be decimal numbers.
	    putInt(context, key, Integer.parseInt(preference.getValue()));
	}
	
	/**
	 * Unlike the checkbox variant, this leaves the summary unchanged.
	 */
	public static void saveSwitchPreference(Context context, String key, SwitchPreference preference)
	{
	    boolean isChecked = preference.isChecked();
	    putBoolean(context, key, isChecked);
	}
	
	public static void syncCheckBoxPreference(Context context, int keyId, boolean defaultValue)
	{
		String key = context.getString(keyId);
		// The context must be the PreferenceActivity hosting the preference; any other context
		// makes this cast throw ClassCastException.
		PreferenceActivity settings = (PreferenceActivity) context;
		CheckBoxPreference checkboxPreference = (CheckBoxPreference) settings.findPreference(key);
		// A key that is not on the screen is skipped silently.
		if (checkboxPreference != null)
		{
			boolean autoStarted = AppPreferences.getBoolean2(context, key, defaultValue);
			checkboxPreference.setSummary(""+ autoStarted);
			checkboxPreference.setChecked(autoStarted);
		}
	}
	
	public static void syncListPreference(Context context, int keyId, String defaultValue)
	{
	    String savedValue = null;
	
	    String key = context.getString(keyId);
	    PreferenceActivity settings = (PreferenceActivity) context;
	    ListPreference listPreference = (ListPreference) settings.findPreference(key);
	    if (listPreference != null) 
	    {
	        savedValue = AppPreferences.getString2(context, key, defaultValue);
	        // getEntry reflects the widget's current value, and only when that has no label is the
	        // saved value looked up by position in entryValues; for example values {"a","b"} with
	        // saved "b" pick entries[1], and no match leaves the summary null.
	        CharSequence entry = listPreference.getEntry();
	        if (entry == null && savedValue != null)
	        {
	            CharSequence[] entries = listPreference.getEntries();
	            CharSequence[] values = listPreference.getEntryValues();
	            
	            for (int index = 0; index < values.length; ++index)
	            {
	                if (savedValue.equals(values[index]))
	                {
	                    entry = entries[index];
	                    break;
	                }
	            }
	        }
	        
	        listPreference.setSummary(entry);
	        listPreference.setValue(savedValue);
	    }
	}
	
	public static void syncIntListPreference(Context context, int keyId, int defaultValue)
	{
	    int savedValue = 0;
	
	    String key = context.getString(keyId);
	    PreferenceActivity settings = (PreferenceActivity) context;
	    ListPreference listPreference = (ListPreference) settings.findPreference(key);
	    if (listPreference != null) 
	    {
	        savedValue = AppPreferences.getInt2(context, key, defaultValue);
	        CharSequence entry = listPreference.getEntry();
	        if (entry == null)
	        {
	            CharSequence[] entries = listPreference.getEntries();
	            CharSequence[] values = listPreference.getEntryValues();
	            
	            for (int index = 0; index < values.length; ++index)
	            {
	                // Each entry value is parsed as an int, so a non-numeric one throws; values
	                // {"5","10"} with saved 10 select entries[1].
	                if (savedValue == Integer.parseInt(values[index].toString()))
	                {
	                    entry = entries[index];
	                    break;
	                }
	            }
	        }
	        
	        listPreference.setSummary(entry);
	        // Stored back as decimal text, because ListPreference holds string values.
	        listPreference.setValue(""+ savedValue);
	    }
	}
	
	/**
	 * Only the checked state is restored; no summary is set.
	 */
	public static void syncSwitchPreference(Context context, int keyId, boolean defaultValue)
	{
	    boolean savedValue = false;
	
	    String key = context.getString(keyId);
	    PreferenceActivity settings = (PreferenceActivity) context;
	    SwitchPreference switchPreference = (SwitchPreference) settings.findPreference(key);
	    if (switchPreference != null) 
	    {
	    	savedValue = AppPreferences.getBoolean2(context, key, defaultValue);
	        switchPreference.setChecked(savedValue);
	    }
	}
}
