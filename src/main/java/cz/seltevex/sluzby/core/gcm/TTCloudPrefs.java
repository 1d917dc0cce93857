/*
 * Stores push-registration identifiers and a queue of unsent JSON messages in one
 * shared-preferences file opened in multi-process mode, and reads the app's package version. Every
 * setter writes its key through an editor and commits synchronously, so a getter called afterwards
 * in the same process sees the new value. The message queue is kept as a single JSON array string.
 * Each add or remove reads the whole array, builds the changed array and writes it back. Comparing
 * the stored version with the current one shows whether the package version changed since
 * setAppVersion last ran.
 */
package cz.seltevex.sluzby.core.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTCloudPrefs {

	private SharedPreferences _prefs;
	private Context _context;
	public static final String FILENAME = "TTCloudPrefs";
	public static final String PREF_TT_USERID = "ttUserId";
	public static final String PREF_TT_DEVICEID = "ttDeviceId";
	public static final String PREF_TT_PUSHID = "ttPushId";
	public static final String PREF_GCM_REGKEY = "gcmRegKey";
	public static final String PREF_APPVERSION = "appVersion";
	public static final String PREF_MESSAGES = "messages";
	public static final String PREF_MSG_COUNTER = "msgCounter";

	public TTCloudPrefs(Context context) {
		_context = context;
		// The context is kept so later methods can look up package info and system services.
		_prefs = context.getSharedPreferences(FILENAME, Context.MODE_MULTI_PROCESS);
	}

	//region User ID operations

	public void setUserId(long userId) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putLong(PREF_TT_USERID, userId);
		editor.commit();
	}

	/**
	 * Returns 0 when no user ID has been stored. The device and push ID getters below use the same
	 * default.
	 */
	public Long getUserId() {
		return _prefs.getLong(PREF_TT_USERID, 0);
	}

	//endregion

	//region Device ID operations

	public void setDeviceId(long deviceId) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putLong(PREF_TT_DEVICEID, deviceId);
		editor.commit();
	}

	public Long getDeviceId() {
		return _prefs.getLong(PREF_TT_DEVICEID, 0);
	}

	//endregion

	//region Push ID operations

	public void setPushId(long pushId) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putLong(PREF_TT_PUSHID, pushId);
		editor.commit();
	}

	public Long getPushId() {
		return _prefs.getLong(PREF_TT_PUSHID, 0);
	}

	//endregion

	//region GCM Registration key operations

	public void setGcmRegKey(String regKey) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString(PREF_GCM_REGKEY, regKey);
		editor.commit();
	}

	public String getGcmRegKey() {
		// An unset key reads as an empty string, not null.
		return _prefs.getString(PREF_GCM_REGKEY, "");
	}

	//endregion

	//region Unsend message stack operations

	public void setMessages(JSONArray messages) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString(PREF_MESSAGES, messages.toString());
		editor.commit();
	}

	/**
	 * When parsing fails, the empty array below is returned, so callers never get null.
	 * clearMessages relies on this when it stores an empty string.
	 */
	public JSONArray getMessages() {
		try {
			String messages = _prefs.getString(PREF_MESSAGES, "");
			return new JSONArray(messages);
		} catch (JSONException e) {
			// stored value is empty or not valid JSON
		}
		return new JSONArray();
	}

	public void clearMessages() {
		SharedPreferences.Editor editor = _prefs.edit();
		// Writing an empty string instead of removing the key works because getMessages turns the
		// unparsable value into an empty array.
		editor.putString(PREF_MESSAGES, "");
		editor.commit();
	}

	public int addMessage(JSONObject message) {
		JSONArray messages = getMessages();
		messages.put(message);
		setMessages(messages);
		// Returns the index of the appended message; for example, 2 when the queue already held
		// two. removeMessage takes this index, but earlier removals shift it down.
		return messages.length()-1;
	}

	/**
	 * Rebuilds the array without the given position, and entries after it move down by one. An
	 * index outside 0..length-1 keeps every element and still rewrites the array.
	 */
	public void removeMessage(int index) {
		JSONArray messages = getMessages();
		JSONArray newMessages = new JSONArray();
		for (int i=0; i<messages.length(); i++) {
			if (i != index) {
				try {
					newMessages.put(messages.get(i));
				} catch (JSONException e) {
				}
			}
		}
		setMessages(newMessages);
	}

	//endregion

	//region Application version management

	public Integer getAppVersion() {
		try {
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public String getAppVersionName() {
		try {
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Records the current versionCode so later checkAppVersion calls compare against it.
	 */
	public void setAppVersion() {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putInt(PREF_APPVERSION, getAppVersion());
		editor.commit();
	}

	/**
	 * Gives false when nothing was stored yet, because the default 0 is compared with the current
	 * versionCode (unless that is also 0).
	 */
	public Boolean checkAppVersion() {
		return (_prefs.getInt(PREF_APPVERSION, 0) == getAppVersion());
	}

	//endregion

	//region Get UID of device

	/**
	 * It may return: serial number, android ID, IMEI or just a random UUID.
	 */
	public String getDeviceUniqueKey() {
		// Sources are tried in order: build serial, secure Android ID, telephony device ID, then a
		// random UUID. The UUID is not stored, so a device that reaches that step gets a different
		// key on each call.
		String deviceKey = Build.SERIAL;
		// Recent versions hide the serial behind the same placeholder on every device.
		if (deviceKey == null || deviceKey.isEmpty() || Build.UNKNOWN.equals(deviceKey)) {
			deviceKey = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceKey == null || deviceKey.isEmpty()) {
				TelephonyManager tm = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceKey = tm.getDeviceId();
				if (deviceKey == null || deviceKey.isEmpty()) {
					deviceKey = UUID.randomUUID().toString();
				}
			}
		}

		return deviceKey;
	}

	//endregion
}
