/*
 * Handles a tap on a promoted app. It records the choice and releases the activity's resources. If
 * the app is reported installed it tries to launch it; when it is not installed, or no launcher
 * activity matched, it opens the referrer link instead. The activity is finished at the end in
 * every case.
 */
package com.belvaren.talkingspunya;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.talkingspunya.dialog.PromoAppSelectionListener;

final class AppLaunchHandler implements PromoAppSelectionListener {
	private TalkingSpunyaActivity activity;
	
	AppLaunchHandler(TalkingSpunyaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPromoAppSelected(String packageName, boolean installed, String referrer) {
		if (activity.statisticsTracker!=null) {
			activity.statisticsTracker.goToApp(packageName);
		}
		
		// Resources are released before any launch, since the activity finishes at the end of this
		// method whichever path is taken.
		activity.releaseResources();

		boolean launched = false;
		if (installed) {
			Intent launchIntent = new Intent();            
			launchIntent.setPackage(packageName);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            
            try {
            	activity.startActivity(launchIntent);
            	launched = true;
            } catch (ActivityNotFoundException e) {
            	// falls back to opening the link below
            }
		}
		
		// Reached when the app is not installed or no launcher activity matched its package.
		if (!launched) {
			Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(referrer));
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				activity.startActivity(launchIntent);
			} catch (ActivityNotFoundException e) {
				// nothing can open the link
			}
		}
		
		activity.finish();
	}
}
