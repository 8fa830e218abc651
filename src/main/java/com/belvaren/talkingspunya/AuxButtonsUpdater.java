/*
 * Runnable that shows or hides the top and bottom auxiliary button containers of the talking
 * activity; the bottom one stays hidden while the animator reports the splash state, even when
 * visible is true.
 */
package com.belvaren.talkingspunya;

import android.view.View;

final class AuxButtonsUpdater implements Runnable {
	private boolean visible;
	private TalkingSpunyaActivity activity;
	
	AuxButtonsUpdater(TalkingSpunyaActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}
	
	@Override
	public final void run() {
		final View topAuxButtonsContainer = activity.findViewById(R.id.top_aux_buttons_container);
		final View bottomAuxButtonsContainer = activity.findViewById(R.id.bottom_aux_buttons_container);
		
		try {
			topAuxButtonsContainer.setVisibility(visible?View.VISIBLE:View.GONE);
		} catch (Throwable e) {
			// ignored
		}
		bottomAuxButtonsContainer.setVisibility((visible && !activity.animator.isSplash())?View.VISIBLE:View.GONE);
	}

}
