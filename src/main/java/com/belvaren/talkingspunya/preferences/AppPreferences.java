/*
 * Stores app flags, a purchase record, a start counter, YouTube credentials and a referrer string
 * in one private SharedPreferences file, and writes each change with a synchronous commit. The
 * purchase is two keys, a recorded flag and a PurchaseType code, which savePurchase and
 * clearPurchase write or remove together. The YouTube secret passes through xorCipher with a
 * caller-supplied password on both store and read.
 */
package com.belvaren.talkingspunya.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import android.text.TextUtils;

public class AppPreferences {

	private static final String TAG = AppPreferences.class.getSimpleName();
	private static final String PREF_NAME = "talking_spunya_preferences";
	private static final String KEY_PURCHASE_RECORDED = "KEY_AN_P";
	private static final String KEY_PURCHASE_TYPE = "KEY_PURCH_T";
	private static final String KEY_RP_CLOSED = "key_reward_page_closed";
	private static final String KEY_YT_USERNAME = "key_yt_username";
	private static final String KEY_YT_SECRET = "key_yt_secret";
	private static final String KEY_REFERRER_STRING_SENT = "referrer_string_sent";
	private static final String KEY_REFERRER_STRING = "referrer_string";

	private SharedPreferences preferences;

	public AppPreferences(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context is null");
		}
		context.getApplicationContext();
		// The file name is the package name followed by PREF_NAME.
		this.preferences = context.getSharedPreferences(context.getPackageName() + PREF_NAME,
				Context.MODE_PRIVATE);
	}

	public final void setRewardPageClosed(boolean closed) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_RP_CLOSED, closed);
		editor.commit();
	}

	public final boolean isRewardPageClosed() {
		// Defaults to true, so the page counts as closed until false has been stored.
		return preferences.getBoolean(KEY_RP_CLOSED, true);
	}

	public final void savePurchase(PurchaseType type) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_PURCHASE_TYPE, type.getValue());
		editor.putBoolean(KEY_PURCHASE_RECORDED, true);
		editor.commit();
	}

	public final boolean isPurchaseRecorded() {
		return preferences.getBoolean(KEY_PURCHASE_RECORDED, false);
	}

	public final PurchaseType getPurchaseType() {
		// With no stored type, the default -1 reaches fromValue, which throws
		// IllegalArgumentException.
		return PurchaseType.fromValue(preferences.getInt(KEY_PURCHASE_TYPE, -1));
	}

	public final boolean isPurchasedVia(PurchaseType type) {
		// The recorded flag is checked first, so the throwing read is skipped when no purchase
		// exists.
		return (isPurchaseRecorded() && getPurchaseType() == type);
	}

	public final void clearPurchase() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(KEY_PURCHASE_TYPE);
		editor.remove(KEY_PURCHASE_RECORDED);
		editor.commit();
	}

	private static final String KEY_START_COUNT = "startCount";

	public final long getStartCount() {
		return preferences.getLong(KEY_START_COUNT, 0);
	}

	public final void incrementStartCount() {
		// Starts from 0, so the first call stores 1.
		long startCount = getStartCount();
		startCount++;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(KEY_START_COUNT, startCount);
		editor.commit();
	}

	// XORs the message with the key repeated over its length
	private static String xorCipher(String key, String message) {
		int kl = key.length();
		int ml = message.length();

		int keyChar = 0;
		StringBuilder builder = new StringBuilder();
		// A 3-char key over a 5-char message uses key positions 0, 1, 2, 0, 1. XOR undoes itself,
		// so applying the same key twice restores the message. The key must be non-empty whenever
		// the message is not, or charAt(0) throws.
		for (int msgChar = 0; msgChar < ml; msgChar++) {
			int curChar = key.charAt(keyChar) ^ message.charAt(msgChar);
			builder.append((char) curChar);
			keyChar++;
			if (keyChar == kl) {
				keyChar = 0;
			}
		}
		return builder.toString();
	}

	public final String getYoutubeUsername() {
		return preferences.getString(KEY_YT_USERNAME, null);
	}

	public final String getYoutubeSecret(String password) {
		String youtubeSecret = preferences.getString(KEY_YT_SECRET, null);

		// A missing or empty value is returned as it is, without the cipher.
		if (!TextUtils.isEmpty(youtubeSecret)) {
			youtubeSecret = xorCipher(password, youtubeSecret);
		}
		return youtubeSecret;
	}

	public final void setYoutubeUsername(String userName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_YT_USERNAME, userName);
		editor.commit();
	}

	public final void setYoutubeSecret(String password, String secret) {
		// A null secret is stored as an empty value, which getYoutubeSecret then returns
		// unchanged.
		if (secret == null) {
			secret = "";
		} else {
			secret = xorCipher(password, secret);
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_YT_SECRET, secret);
		editor.commit();
	}

	public final void setReferrerString(String referrerString) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_REFERRER_STRING, referrerString);
		editor.commit();
	}

	/**
	 * The sent flag is kept apart from the string, so setReferrerString does not reset it.
	 */
	public final boolean isReferrerStringSent() {
		return preferences.getBoolean(KEY_REFERRER_STRING_SENT, false);
	}

	public final String getReferrerString() {
		return preferences.getString(KEY_REFERRER_STRING, null);
	}

	public final void markReferrerStringSent() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_REFERRER_STRING_SENT, true);
		editor.commit();
	}

}
