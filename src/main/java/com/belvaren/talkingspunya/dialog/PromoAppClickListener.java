/*
 * Click listener for the promo dialog's first app row. It reports the package name and installed
 * flag captured when the dialog was built, together with a link read from resources at click time.
 */
package com.belvaren.talkingspunya.dialog;

import android.content.Context;
import android.view.View;

import com.belvaren.talkingspunya.R;

final class PromoAppClickListener implements View.OnClickListener {
	private PromoAppSelectionListener listener;
	private String packageName;
	private boolean installed;
	private Context context;

	PromoAppClickListener(PromoAppSelectionListener listener, String packageName, boolean installed, Context context) {
		this.listener = listener;
		this.packageName = packageName;
		this.installed = installed;
		this.context = context;
	}

	@Override
	public final void onClick(View v) {
		// The installed flag is not re-checked, so an install made while the dialog is open is not
		// reflected.
		listener.onPromoAppSelected(packageName, installed, context.getString(R.string.first_promo_app_link));
	}
}
