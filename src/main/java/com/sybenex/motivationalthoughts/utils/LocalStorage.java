/*
 * Wraps one private SharedPreferences file, named MyPref, in typed getters and setters for the
 * user's profile, saved login credentials, login state, an FCM token, alert and payment reminder
 * switches, and an expiry date. Each setter opens an editor and calls apply, so the write reaches
 * disk asynchronously but later reads see the new value at once. Each getter falls back to a
 * default when its key is absent: null for profile fields and the expiry date, an empty string for
 * login fields and the token, false for flags, and 0 for ints.
 */
package com.sybenex.motivationalthoughts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sybenex.motivationalthoughts.model.User;

public class LocalStorage {
	private SharedPreferences pref;
	private Context context;

	public LocalStorage(Context context) {
		this.context = context;
		// Every LocalStorage built on this same file name reads and writes the same set of keys.
		this.pref = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	/**
	 * Builds a fresh User on each call from ten string keys; any field never saved comes back null
	 * rather than empty, so callers must null-check it.
	 */
	public User getUserDetails() {
		User user = new User();

		user.setUserId(pref.getString("userId", null));
		user.setUsername(pref.getString("username", null));
		user.setPassword(pref.getString("password", null));
		user.setName(pref.getString("name", null));
		user.setMpid(pref.getString("mpid", null));
		user.setUserTypeId(pref.getString("userTypeId", null));
		user.setEmail(pref.getString("email", null));
		user.setContactNumber(pref.getString("contactNumber", null));
		user.setBusinessName(pref.getString("businessName", null));
		user.setBusinessTagLine(pref.getString("businessTagLine", null));

		return user;
	}

	/**
	 * Writes all ten profile fields in one edit; a null value from the User removes that key, so a
	 * later getUserDetails returns null for it.
	 */
	public void setUserDetails(User user) {
		Editor editor = pref.edit();
		editor.putString("userId", user.getUserId());
		editor.putString("username", user.getUsername());
		editor.putString("password", user.getPassword());
		editor.putString("name", user.getName());
		editor.putString("mpid", user.getMpid());
		editor.putString("userTypeId", user.getUserTypeId());
		editor.putString("email", user.getEmail());
		editor.putString("contactNumber", user.getContactNumber());
		editor.putString("businessName", user.getBusinessName());
		editor.putString("businessTagLine", user.getBusinessTagLine());
		editor.apply();
	}

	/**
	 * Only records the flag; it neither writes nor wipes the credentials stored by
	 * saveLoginDetails.
	 */
	public void enableRememberLoginDetails(boolean value) {
		Editor editor = pref.edit();
		editor.putBoolean("isLoginDetailsSaved", value);
		editor.apply();
	}
	public boolean isLoginDetailsSaved() {
		return pref.getBoolean("isLoginDetailsSaved", false);
	}

	/**
	 * Stores the mobile and password under keys separate from the profile's username and password,
	 * so the two sets can hold different values.
	 */
	public void saveLoginDetails(String mobile, String password) {
		Editor editor = pref.edit();
		editor.putString("login_mobile", mobile);
		editor.putString("login_password", password);
		editor.apply();
	}

	/**
	 * Returns an empty string, not null, when nothing was saved.
	 */
	public String getLoginMobileNumber() {
		return pref.getString("login_mobile", "");
	}

	public String getLoginPassword() {
		return pref.getString("login_password", "");
	}

	public void setLoggedIn(boolean isLoggedIn) {
		Editor editor = pref.edit();
		editor.putBoolean("isLoggedIn", isLoggedIn);
		editor.apply();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean("isLoggedIn", false);
	}

	public void saveFCMToken(String token) {
		pref.edit().putString("fcm_token", token).apply();
	}

	public String getFCMToken() {
		return pref.getString("fcm_token", "");
	}

    /**
     * Each switch below is stored as a boolean under its own key and reads as false until it is
     * set; the getters box that value into Boolean.
     */
    public void setAutoSMSAlert (boolean bool) {pref.edit().putBoolean("sms_alert_on", bool).apply(); }
    public Boolean isAutoSMSAlertOn () { return pref.getBoolean("sms_alert_on", false); }

    public void setShowSMSDialog (boolean bool) {pref.edit().putBoolean("show_sms_dialog", bool).apply(); }
    public Boolean isShowSMSDialogOn () { return pref.getBoolean("show_sms_dialog", false); }

    public void setTransactionAlert (boolean bool) {pref.edit().putBoolean("transaction_alert_on", bool).apply(); }
    public Boolean isTransactionAlertOn () { return pref.getBoolean("transaction_alert_on", false); }

    public void setPaymentReminder (boolean bool) {pref.edit().putBoolean("payment_reminder_on", bool).apply(); }
    public Boolean isPaymentReminderOn () { return pref.getBoolean("payment_reminder_on", false); }

    public void setPaymentReminderApproval (boolean bool) {pref.edit().putBoolean("payment_reminder_approval_on", bool).apply(); }
    public Boolean isPaymentReminderApprovalOn () { return pref.getBoolean("payment_reminder_approval_on", false); }

    public void setPaymentReminderOnEmail (boolean bool) {pref.edit().putBoolean("payment_reminder_email_on", bool).apply(); }
    public Boolean isPaymentReminderEmailOn () { return pref.getBoolean("payment_reminder_email_on", false); }

    /**
     * Stored as a raw int, and 0 comes back when it was never set, so an explicit 0 can't be told
     * apart from an unset value.
     */
    public void setPaymentReminderType (int paymentReminderType) { pref.edit().putInt("payment_reminder_type", paymentReminderType).apply(); }
    public int getPaymentReminderType () { return pref.getInt("payment_reminder_type", 0); }

    public void setPaymentReminderDay (int val) { pref.edit().putInt("payment_reminder_day", val).apply(); }
    public int getPaymentReminderDay () { return pref.getInt("payment_reminder_day", 0); }

	//This method will clear all saved data
	public void clearLocalStorage() {
		context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Clearing and applying in one editor drops every key in the file, including profile,
		// login state and settings, so isLoggedIn reads false afterwards.
		Editor editor = pref.edit();
		editor.clear();
		editor.apply();
	}

	// USER DETAILS
	public void setExpiryDate(String expiryDate) {
		// Kept exactly as the caller's string, with no date parsing; getExpiryDate returns null
		// when it is absent.
		Editor editor = pref.edit();
		editor.putString("expiryDate", expiryDate);
		editor.apply();
	}
	public String getExpiryDate() {
		return pref.getString("expiryDate", null);
	}
}
