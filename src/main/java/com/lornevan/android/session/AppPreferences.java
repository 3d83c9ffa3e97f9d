/*
 * Keeps app-wide settings in one SharedPreferences file behind a single lazily created instance.
 * Metro choice is held as a default id and an active id: setting the default also overwrites the
 * active id, and reading the active id falls back to the default and saves it. saveUser sends
 * account identity to Segment analytics and Crashlytics, may upload a locally saved avatar, then
 * stores account fields. Seen booking ids are kept as a string set so booking lists can flag new
 * entries.
 */
package com.lornevan.android.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.metros.MetroDetails;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class AppPreferences {
	/**
	 * Every getter and setter here reads or writes this one preferences file.
	 */
	public final SharedPreferences prefs;
	/**
	 * Created by the first getInstance call and returned on every later call.
	 */
	private static AppPreferences instance;

	/**
	 * These defaults stay in place when the package lookup in the constructor fails.
	 */
	public String versionName = "";
	public int versionCode = -1;

	public LatLng location;

	private AppPreferences(){
		Context context = ReserveApplication.getContext();
		// The file name comes from the app_name string resource, so changing that string would
		// point to a different, empty file.
		prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);

		try {
			// On NameNotFoundException both lookups are abandoned and versionCode stays -1.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException exception) {
			exception.printStackTrace();
		}
	}
	public static AppPreferences getInstance(){
		// The first call runs the constructor, so ReserveApplication.getContext() must already
		// return a usable context.
		return instance == null ? (instance = new AppPreferences()) : instance;
	}

	public MetroDetails getDefaultMetro(RealmStore store) {
		return store.getMetro(getDefaultMetroId());
	}

	public MetroDetails getActiveMetro(RealmStore store) {
		return store.getMetro(getActiveMetroId());
	}
	/**
	 * Returns the saved default metro id, or 1 when none is saved.
	 */
	public int getDefaultMetroId(){
		return prefs.getInt("savedDefaultMetroId", 1);
	}
	/**
	 * Returns the user's active metro id. When none is saved yet,
	 * the default metro id is returned and saved as the active one.
	 */
	public int getActiveMetroId(){
		// -1 marks that no active metro has been saved yet.
		int id = prefs.getInt("savedActiveMetroId", -1);
		if (id == -1) {
			id = getDefaultMetroId();
			// getDefaultMetroId falls back to 1, so this check fails only if -1 was saved as the
			// default; on a fresh install the active id becomes 1, is saved, and 1 is returned.
			if (id != -1)
				setActiveMetroId(getDefaultMetroId());
		}
		return id;
	}
	/**
	 *  Saves the id as both default and active metro and records the time of the change
	 */
	public void setDefaultMetroId(int id) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("savedDefaultMetroId", id);
		editor.putInt("savedActiveMetroId", id);
		// The change time is stored here but not read within this class.
		editor.putLong("savedMetroChangeCheck", System.currentTimeMillis());
		// apply updates the in-memory values at once and writes to disk in the background.
		editor.apply();
	}
	public void setActiveMetroId(int id){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("savedActiveMetroId", id);
		editor.putLong("savedMetroChangeCheck", System.currentTimeMillis());
		editor.apply();
	}

	public void saveUser(Account account) {
		final Context context = ReserveApplication.getContext();

		// The int id is turned into a string by concatenation, and the same string is used for
		// identify and Crashlytics.
		Analytics.with(context).alias("" + account.id);
		Traits traits = new Traits();
		traits.putEmail(account.email);
		traits.putName(account.getFullName());
		traits.putFirstName(account.firstName);
		traits.putLastName(account.lastName);

		Analytics.with(context).identify("" + account.id, traits, null);

		Crashlytics.setUserEmail(account.email);
		Crashlytics.setUserName(account.getFullName());
		Crashlytics.setUserIdentifier("" + account.id);

		File file = new File(context.getExternalFilesDir(null), "avatar.jpeg");
		// The upload runs only when avatar.jpeg exists in the app's external files directory and
		// the account's profile image has an empty filename; profileImage must not be null.
		if(file.exists() && account.profileImage.getFilename().equals("")) {
			AuthManager.getInstance().uploadAvatar(file, new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject o) {
					if(e != null) {
						Analytics.with(context).track("Upload_Photo", new Properties().putCategory("Account").putValue("label", "Failure"));
					}
					else {
						Analytics.with(context).track("Upload_Photo", new Properties().putCategory("Account").putValue("label", "Success"));
						// After a successful upload the account is fetched again with false; both
						// callback methods ignore the outcome.
						AccountManager.getInstance().fetchAccount(false, new ApiCallback() {
							@Override
							public void onSuccess(Intent intent) {

							}

							@Override
							public void onError(int status, String msg) {

							}
						});
					}
				}
			});
		}

		// These writes do not wait for the avatar upload, which reports back through its callback.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("savedUserID", account.id);
		editor.putString("savedUserEmail", account.email);
		editor.putString("savedUserName", account.getFullName());		
		editor.putString("savedUserZip", account.postalCode);
		editor.putString("savedUserInviteCode", account.inviteCode);
		editor.putFloat("savedTipRate", account.tipRate);
		editor.apply();
	}
	public String getUserEmail(){
		return prefs.getString("savedUserEmail","");
	}
	public String getUserName(){
		return prefs.getString("savedUserName", "");
	}
	public int getUserId(){
		// Returns -1 when no user has been saved.
		return prefs.getInt("savedUserID", -1);
	}
	/**
	 * Stores the Firebase registration token.
	 */
	public void setFirebaseToken(String token){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("savedFirebaseToken", token);
		editor.apply();
	}

	public boolean isBookingUnseen(int id) {
		return isBookingIdUnseen(String.valueOf(id));
	}

	public boolean isBookingIdUnseen(String id) {
		Set<String> ids = getSeenBookingIds();
		// A booking counts as unseen when its id string is absent, for example 42 checked as "42".
		return ids == null || !ids.contains(id);
	}

	public void markBookingSeen(String id) {
		// The set from getStringSet must not be modified in place, so a copy is changed and saved;
		// adding an id already present leaves it unchanged.
		Set<String> newIds = new HashSet<>(getSeenBookingIds());
		newIds.add(id);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("savedSeenBookingIds", newIds);
		editor.apply();
	}

	private Set<String> getSeenBookingIds() {
		return prefs.getStringSet("savedSeenBookingIds", new HashSet<String>());
	}

	public void setGotoVenueList() {
		SharedPreferences.Editor editor = prefs.edit();
		// Only ever set to true; nothing in this class clears it.
		editor.putBoolean("savedGotoVenueList", true);
		editor.apply();
	}
	public boolean isGotoVenueList() {
		return prefs.getBoolean("savedGotoVenueList", false);
	}
}
