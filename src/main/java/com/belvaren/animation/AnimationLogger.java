package com.belvaren.animation;

import com.belvaren.talkingspunya.SceneController;
import com.belvaren.talkingspunya.playback.AnimationListener;
import com.belvaren.talkingspunya.playback.AnimationList;
import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.playback.sequence.AuxButtonController;
import com.belvaren.talkingspunya.video.log.FramesLog;
import com.belvaren.talkingspunya.video.log.FramesSet;
import com.belvaren.talkingspunya.video.log.VideoFragment;

/**
 * Logs animation and sound to reproduce a video.
 */
public class AnimationLogger implements AnimationListener {

	public static final String TAG = AnimationLogger.class.getSimpleName();


	/**
	 * Contains animation and sound data to reproduce a video.
	 */
	private FramesLog framesLog;

	/**
	 * Provides the file of the speech being said back.
	 */
	private SceneController sceneController;

	/**
	 * Stores code of current speaking animation.
	 */
	private String currentAnimation;

	private String auxSoundPath;

	/**
	 * Determines whether audio playback of auxiliary animations is currently active or not.
	 */
	private AuxButtonController auxButtons;

	private volatile boolean verbose = false;

	/**
	 * Each argument must be non-null, otherwise IllegalArgumentException is thrown. The logger
	 * always starts with its own empty FramesLog.
	 */
	public AnimationLogger(PlaybackHandler aAnimationEngine, SceneController aSceneController, AuxButtonController auxAnimationButtonsController) {
		super();

		if (aAnimationEngine == null) {
			throw new IllegalArgumentException("aAnimationEngine can't be null");
		}

		if (aSceneController == null) {
			throw new IllegalArgumentException("sceneController can't be null");
		}

		this.framesLog = new FramesLog();
		this.sceneController = aSceneController;

		if (auxAnimationButtonsController == null) {
			throw new IllegalArgumentException("auxAnimationButtonsController can't be null");
		} else {
			this.auxButtons = auxAnimationButtonsController;
		}
	}

	/**
	 * Appends to the last frames set only when the update continues the current speaking animation
	 * and the last logged set has the same code. Otherwise it starts a new entry, using either the
	 * aux button sound or the update's own sound.
	 */
	@Override
	public final void onAnimationUpdate(AnimationList update, int currentFrame) {
		//Defining whether log continues the same animation or it begins new.
		boolean logCurrentAnimation = this.currentAnimation != null && this.currentAnimation.equals(update.getCode());
		boolean updateInSameAnimationSet = false;

		if (logCurrentAnimation) {
			String speechFilePath = this.sceneController.getSpeechFilePath();

			VideoFragment last = framesLog.getLastFragment();
			if (last != null) {
				// getLast has no emptiness check, so a logged fragment is expected to hold at
				// least one frames set.
				FramesSet lastFrameSet = (FramesSet) last.getFramesSets().getLast();
				updateInSameAnimationSet = lastFrameSet.getAnimationList().getCode().equals(update.getCode());
			}

			if (updateInSameAnimationSet) {//Adding frame to the last
				this.framesLog.logAnimation(update, currentFrame, FramesLog.LogMode.APPEND, verbose);
				this.framesLog.logSound(speechFilePath, verbose);
			}
		}

		if (!updateInSameAnimationSet) {
			// A null sound path while an aux sound plays means the aux sound replaces the
			// animation's own sound.
			if (this.auxButtons.isSoundPlaying() && update.getSoundPath() == null) {//Playing extra sound instead of main sound for animation.
				// The same aux sound path continues the current entry; a different path starts a
				// new one.
				if (this.auxSoundPath != null && this.auxSoundPath.equals(auxButtons.getCurrentSoundPath())) {//Appending extra sound
					this.framesLog.logAnimation(update, currentFrame, FramesLog.LogMode.APPEND, verbose);
					this.framesLog.logSound(this.auxSoundPath, verbose);
				} else {//Starting new logging for extra sound.

					// Updates whose code the aux controller doesn't contain are not logged, and
					// auxSoundPath keeps its old value.
					if (auxButtons.containsCode(update.getCode())) {//Log only animations known to the aux buttons controller
						this.auxSoundPath = this.auxButtons.getCurrentSoundPath();

						this.framesLog.logAnimation(update, currentFrame, verbose);
						this.framesLog.logSound(this.auxSoundPath, verbose);
					}
				}
			} else {//Playing ordinary animation without extra sound.
				// Clearing this makes the next aux sound start a new entry instead of appending.
				this.auxSoundPath = null;
				this.framesLog.logAnimation(update, currentFrame, verbose);
				this.framesLog.logSound(update.getSoundPath(), verbose);
			}
		}
	}

	/**
	 * Always records the code as currentAnimation, so later onAnimationUpdate calls can append to
	 * it. A matching last set is continued in SPEEKING mode. Otherwise, or on an empty log, a
	 * NORMAL entry is started and flagged as speaking. The logged sound is the speech file.
	 */
	@Override
	public final void onSpeakingAnimation(AnimationList update, int currentFrame) {
		String speechFilePath = this.sceneController.getSpeechFilePath();

		VideoFragment last = framesLog.getLastFragment();
		this.currentAnimation = update.getCode();

		if (last != null) {
			FramesSet lastFrameSet = (FramesSet) last.getFramesSets().getLast();
			boolean updateInSameAnimationSet = lastFrameSet.getAnimationList().getCode().equals(update.getCode());

			if (updateInSameAnimationSet) {//Adding frame to the last
				this.framesLog.logAnimation(update, currentFrame, FramesLog.LogMode.SPEEKING, verbose);
				this.framesLog.logSound(speechFilePath, verbose);
			} else {
				this.framesLog.logAnimation(update, currentFrame, FramesLog.LogMode.NORMAL, verbose);
				this.framesLog.logSound(speechFilePath, verbose);
				this.framesLog.setSpeaking(true);
			}
		} else {
			this.framesLog.logAnimation(update, currentFrame, FramesLog.LogMode.NORMAL, verbose);
			this.framesLog.logSound(speechFilePath, verbose);
			this.framesLog.setSpeaking(true);
		}
	}

	public final FramesLog getFramesLog() {
		return framesLog;
	}

	/**
	 * verbose is volatile, so a change from another thread is seen by the callbacks.
	 */
	public final void enableLogging() {
		this.verbose = true;
	}

	public final void disableLogging() {
		this.verbose = false;
	}
}
