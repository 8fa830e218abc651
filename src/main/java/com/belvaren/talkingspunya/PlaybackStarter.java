/*
 * Runs on its own thread to turn recorded speech into played audio. It joins the recorder's frames
 * into one buffer and normalizes loudness, then changes pitch and rate with SoundTouch at 8000 Hz.
 * It optionally saves the result and hands it to the player with the controller as listener; with
 * no frames it only posts PLAYBACK_FINISHED.
 */
package com.belvaren.talkingspunya;

import com.belvaren.soundtouch.SoundTouchProcessor;

import java.util.List;

final class PlaybackStarter implements Runnable {

	private SceneController sceneController;
	
	PlaybackStarter(SceneController sceneController) {
		this.sceneController = sceneController;
	}
	
	@Override
	public final void run() {
    	// Cleared first so a path from an earlier utterance is never reported for this one.
    	sceneController.speechFilePath = null;
    	
    	List data = sceneController.recorder.getSpeechFrames();
		if (data.size()==0) {
			//Nothing to play
			sceneController.handler.obtainMessage(SceneMessage.PLAYBACK_FINISHED.getValue()).sendToTarget();
		} else {					
			short[][] arr = new short[data.size()][];
			data.toArray(arr);
			
			// all frames are taken to be as long as the first one
			int totalLength = arr[0].length * arr.length;
			
			short[] samples = new short[totalLength];
			
			int idx = 0;
			
			for (short[] seq : arr) {
				System.arraycopy(seq, 0, samples, idx, seq.length);
				idx += seq.length;
			}
			
			short maxAmplitude = 0;
			
			maxAmplitude = sceneController.recorder.peakAmplitude(samples);
			
			// Guards the division below against a zero peak.
			if (maxAmplitude==0) {
				maxAmplitude = 1;
			}
			
			// Quiet speech is amplified towards 25000 by an integer ratio
			double factor = maxAmplitude < 25000 ? 25000 / maxAmplitude : 1.0;

			// With a peak of 10000 the integer ratio is 2, so a sample of 7000 becomes 14000; with
			// a peak of 30000 the factor is 1.0 and only samples above 25000 change.
			for (int i=0; i<samples.length; i++) {
				
				short s = samples[i];
				
				// Samples above 25000 are clipped, the others scaled
				samples[i] = s > 25000 ? (short) 25000 : (short) Math.round(s * factor);
			}		
			
			SoundTouchProcessor stProcessor = new SoundTouchProcessor(8000, sceneController.pitch, sceneController.speechRate);
			
			sceneController.processedAudio = stProcessor.process(samples);
			
			if (sceneController.speechSavingEnabled) {
				sceneController.speechFilePath = sceneController.speechEncoder.writeSamples(sceneController.processedAudio);
			}
			sceneController.audioController.play(sceneController.processedAudio, sceneController, sceneController.processedAudio);
		}
	}

}
