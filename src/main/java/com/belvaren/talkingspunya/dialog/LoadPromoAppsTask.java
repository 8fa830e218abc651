/*
 * Builds the promo app list on a background thread, then sets it as the adapter of the promo
 * dialog's grid on the UI thread. Each app is marked installed when the package manager knows its
 * package name.
 */
package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.widget.GridView;

import com.belvaren.talkingspunya.R;

import java.util.ArrayList;
import java.util.List;

final class LoadPromoAppsTask extends AsyncTask<Void, Void, List<PromoAppItem>> {
	private String[] appNames;
	private Dialog dialog;
	private String[] packageNames;
	private TypedArray icons;
	private String[] links;
	private PromoAppSelectionListener listener;

	LoadPromoAppsTask(String[] appNames, Dialog dialog, String[] packageNames, TypedArray icons, String[] links, PromoAppSelectionListener listener) {
		this.appNames = appNames;
		this.dialog = dialog;
		this.packageNames = packageNames;
		this.icons = icons;
		this.links = links;
		this.listener = listener;
	}

	@Override
	protected final List<PromoAppItem> doInBackground(Void... params) {
		return loadPromoApps();
	}

	@Override
	protected final void onPostExecute(List<PromoAppItem> items) {
		((GridView) dialog.findViewById(R.id.promo_apps_container)).setAdapter(new PromoAppAdapter(dialog.getContext(), items, listener));
	}

	/**
	 * appNames sets the count, so packageNames and links must be at least as long as appNames or
	 * the lookup throws. An icon slot with no resource yields -1.
	 */
	private List<PromoAppItem> loadPromoApps() {
		List<PromoAppItem> result = new ArrayList<PromoAppItem>(appNames.length);

		Context context = dialog.getContext();
		PackageManager manager = context.getPackageManager();

		for (int i = 0; i < appNames.length; i++) {
			boolean installed = false;
			try {
				// A null manager or a missing package leaves installed false. Neither stops the
				// loop.
				if (manager != null) {
					manager.getPackageInfo(packageNames[i], 0);
					installed = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// nothing to do
			}

			result.add(new PromoAppItem(icons.getResourceId(i, -1), appNames[i], packageNames[i], installed, links[i]));
		}
		// The TypedArray is recycled after the last icon is read. It must not be used afterward,
		// so this task can run only once per array.
		icons.recycle();

		return result;
	}
}
