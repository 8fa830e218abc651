package com.belvaren.talkingspunya.dialog;

/**
 * Receives the package name, installed flag and link of a chosen promo app.
 */
public interface PromoAppSelectionListener {
	void onPromoAppSelected(String packageName, boolean installed, String generalLink);
}
