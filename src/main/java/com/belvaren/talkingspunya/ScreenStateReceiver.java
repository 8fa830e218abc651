/*
 * Listens for screen-off and screen-on broadcasts for one activity and forwards them to a
 * SceneController. Screen off pauses the listener. Screen on resumes it only when the activity has
 * window focus; otherwise it pauses it again if the caller marked it as paused. register and
 * unregister attach the receiver to the activity, while setListener and setWasPaused hold the
 * state that onReceive reads.
 */
package com.belvaren.talkingspunya;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives screen on/off broadcasts and pauses or resumes the registered listener.
 */

public class ScreenStateReceiver extends BroadcastReceiver {
	
	private static final String TAG = ScreenStateReceiver.class.getSimpleName();
	
	private boolean wasPaused;
	private SceneController listener;
	private final Activity activity;
	private final IntentFilter intentFilter;

	public ScreenStateReceiver(Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("acivity can't be null");
		this.activity = activity;
		// The filter is built once and reused on every register call.
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Both branches do nothing while no listener is set.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			if (listener != null) {
				listener.pause();
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			if (listener != null) {
				if (activity.hasWindowFocus())
					listener.resume();
				else {
					// Without focus, a listener already marked as paused is paused again rather
					// than resumed.
					if (wasPaused)
						listener.pause();
				}
			}
		}
	}

	public final void register() {
		activity.registerReceiver(this, intentFilter);
	}

	public final void unregister() {
		// This lets unregister be called more than once, or before register, without failing.
		try {
			activity.unregisterReceiver(this);
		} catch (Exception e) {
			// ignored, e.g. when the receiver is not registered
		}
	}

	public final void setListener(SceneController l) {
		this.listener = l;
	}
	
	public final void setWasPaused(boolean wasPaused) {
		this.wasPaused = wasPaused;
	}
}
