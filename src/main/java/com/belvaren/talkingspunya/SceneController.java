/*
 * Drives the loop of recording speech, transforming it and playing it back, as a message state
 * machine on its own HandlerThread. Recorder, player and scene callbacks only post SceneMessage
 * values, and handleMessage acts on them one at a time in queue order. recordState says whether
 * recording is still wanted, and paused blocks every message except DESTROY. PlaybackStarter does
 * the audio processing on a separate thread, reading the recorder, settings and output fields of
 * this class.
 */
package com.belvaren.talkingspunya;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;

import com.belvaren.audio.AudioPlayer;
import com.belvaren.audio.AudioRecorder;
import com.belvaren.audio.PlaybackListener;
import com.belvaren.audio.RecorderListener;
import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.playback.SceneListener;
import com.belvaren.talkingspunya.playback.SceneState;
import com.belvaren.talkingspunya.audio.SoundEffectPlayer;
import com.belvaren.talkingspunya.statistics.StatisticsManager;
import com.belvaren.wav.WavFileWriter;

/**
 * Coordinates recording, audio transform and playback.
 */

public class SceneController implements Callback, RecorderListener, PlaybackListener, SceneListener {

	static final String TAG = SceneController.class.getSimpleName();
	
	private PlaybackHandler sceneManager;
	private AudioManager audioManager;
	
	/**
	 * Created lazily on the handler thread at the first START_RECORDER, and set back to null on
	 * DESTROY or a record error.
	 */
	AudioRecorder recorder;
	WavFileWriter speechEncoder;
	AudioPlayer audioController;
	Handler handler;
	
	/**
	 * Output of the last PlaybackStarter run; dropped when playback completes or on DESTROY.
	 */
	short[] processedAudio;
	String speechFilePath;
	boolean speechSavingEnabled;
	
	/**
	 * Checked by START_RECORDER so a start that was queued before the scene moved on is ignored.
	 */
	private RecordState recordState = RecordState.IDLE;
	
	/**
	 * While true, handleMessage ignores every message but DESTROY; pause sets it and resume or
	 * startRecording clear it.
	 */
	private boolean paused = false; 
	
	private RecordingCallback recorderListener;
	
	/**
	 * Set by onNoiseMeasured before it posts NOISE_MEASURING_FINISHED, so that message always sees
	 * true.
	 */
	private boolean noiseMeasured;
	
	private static final double DB_TO_AMPLITUDE = Math.pow(10, (9f/2));
	
	private StatisticsManager statistics;
	
	int pitch;
	int speechRate;
	
	public SceneController(PlaybackHandler sceneManager, Context context,
			SoundEffectPlayer soundEffectPlayer, StatisticsManager statistics) {
		
		// All messages, and so all recorder and player control done in handleMessage, run on this
		// thread rather than the caller's.
		HandlerThread handlerThread = new HandlerThread("SceneController handler thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);
		
		this.sceneManager = sceneManager;
	    this.sceneManager.setSceneListener(this);
		
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    
	    if (audioController==null) {
	    	audioController = new AudioPlayer(audioManager, this.sceneManager);
	    	// Same 25000 level that PlaybackStarter normalizes speech to.
	    	audioController.resetThreshold(25000);
	    }
	    
	    this.sceneManager.setCombiner(audioController);
		// Writes at 8000 Hz, the rate PlaybackStarter uses for the processed samples.
		speechEncoder = new WavFileWriter(context, 8000, soundEffectPlayer);
		
		noiseMeasured = false;
		
		this.statistics = statistics;
		
		Resources res = context.getResources();
		pitch = res.getInteger(R.integer.speech_pitch);
		speechRate = res.getInteger(R.integer.speech_rate_change);
	}

	@Override
	public final void onSceneTransition(SceneState sceneState, boolean startImmediately) {
        // Only IDLE transitions matter: immediate ones stop recording, others start it when there
        // is no recorder or it is paused or stopped, leaving a running recorder alone.
        if (sceneState==SceneState.IDLE) {
        	if (startImmediately) {       		
        		if (recorder!=null) {
        			setRecordState(RecordState.IDLE);
        			stopAudio();
        		}
        	} else {        		
        		if (this.recorder==null) {
        			setRecordState(RecordState.RECORDING);
        			handler.obtainMessage(SceneMessage.START_RECORDER.getValue()).sendToTarget();
        		}
        		else {
        			if (this.recorder.isPaused() || this.recorder.isStopped()) {
        				setRecordState(RecordState.RECORDING);
        				handler.obtainMessage(SceneMessage.START_RECORDER.getValue()).sendToTarget();
        			}
        		}
        	}
        }
    }
	
	private void setRecordState(RecordState recordState) {
		this.recordState  = recordState; 
    }

    @Override
	public final void onSceneState(SceneState sceneState) {
    	// Entering IDLE with an existing recorder restarts it after 300 ms; the message carries
    	// arg1 0, so it starts without startImmediately.
    	if (sceneState==SceneState.IDLE) {
    		if (this.recorder!=null) {
    			setRecordState(RecordState.RECORDING);
    			
    			Message startRec = handler.obtainMessage(SceneMessage.START_RECORDER.getValue());
    			handler.sendMessageDelayed(startRec, 300);
    		}
    	} else if (sceneState==SceneState.INTERACTIVITY || sceneState==SceneState.REPLAYING) {
    		// Interactivity and replay set IDLE before stopping, so a START_RECORDER already
    		// queued is dropped when handled.
    		setRecordState(RecordState.IDLE);
    		if (this.recorder!=null) {
    			stopAudio();
    		}
    	} else if (sceneState==SceneState.TALKING) {
    	} else if (sceneState==SceneState.LISTENING) {
    	}
    }
	
	@Override
	public boolean handleMessage(final Message msg) {
		boolean handled = true;
		
		SceneMessage message = SceneMessage.fromValue(msg.what);
		
		// While paused only DESTROY is processed
		if (!paused || message==SceneMessage.DESTROY) {
			switch (message) {
				case START_RECORDER:
					if (recordState==RecordState.IDLE) {
						// recording is not wanted any more
					} else {					
						// arg1 is 1 only when sent by startRecording(true); messages posted with
						// obtainMessage(what) carry 0.
						boolean startImmediately = msg.arg1==1;
						
						if (this.recorder == null) {
							this.recorder = new AudioRecorder(this);
			    		    this.recorder.start(startImmediately);
						} else {
							// A paused but not stopped recorder resumes, a stopped one is
							// restarted, and one that is neither paused nor stopped is left
							// running.
							if (this.recorder.isPaused() && !this.recorder.isStopped()) {
								this.recorder.resume();
							} else if (this.recorder.isPaused() || this.recorder.isStopped()) {
								this.recorder.start(startImmediately);
							} else {
								// recorder still busy
							}
						}
					}
					break;
				case STOP_ANY_AUDIO_OPERATION:
					stopAudio();
					break;
				case START_PLAYER:
					statistics.talking();					
					// Processing runs off the handler thread so the queue keeps serving other
					// messages meanwhile.
					new Thread(new PlaybackStarter(this)).start();
					break;
				case PLAYBACK_FINISHED:
					// Also posted when onSpeechEnd found no speech or PlaybackStarter had no
					// frames, so the scene is reset and asked to go idle in those cases too.
					stopAudio();
					sceneManager.requestReset();
					sceneManager.requestIdle();
					break;
				case STOP_RECORDER:
					stopAudio();
					break;
				case START_LISTENING:
					statistics.listen();
					sceneManager.requestListening();
					break;
				case START_ANIMATION:
					sceneManager.requestHello();
					break;
				case NOISE_MEASURING_FINISHED:
					if (noiseMeasured && recorderListener != null) {
						recorderListener.onNoiseMeasured();
					}
					break;
				case DESTROY:
					if (recorder != null) {
						recorder.destroy();
						recorder = null;
					}
					if (audioController != null) {
						audioController.release();
					}
					
					recorderListener = null;
					processedAudio = null;
					
					// Quitting the looper drops messages still queued, so DESTROY is the last
					// message handled.
					handler.getLooper().quit();
					
					speechEncoder.stop();
					
					audioManager = null;
					sceneManager = null;
					break;
				// PAUSE and RESUME have no case above, so handleMessage returns false for them.
				default:
					handled = false;
					break;
			}
		}
		return handled;
	}

	/**
	 * Pauses rather than destroys the recorder, so a later START_RECORDER can resume it; also
	 * stops the player.
	 */
	public final void stopAudio() {
		if (this.recorder != null) {
			this.recorder.pause();
		}
		if (audioController!=null) {
			audioController.stop();
		}
	}

	@Override
	public final void onSpeechStart() {
		handler.obtainMessage(SceneMessage.START_LISTENING.getValue()).sendToTarget();
	}

	@Override
    public final void onSpeechEnd(boolean isSpeech) {
		// Posted before the player or finish message, so the queue pauses the recorder before
		// PlaybackStarter reads its frames.
		handler.obtainMessage(SceneMessage.STOP_RECORDER.getValue()).sendToTarget();
		
		if (isSpeech) {
			handler.obtainMessage(SceneMessage.START_PLAYER.getValue()).sendToTarget();
		} else {
			handler.obtainMessage(SceneMessage.PLAYBACK_FINISHED.getValue()).sendToTarget();
		}
    }

	@Override
    public final void onNoiseMeasured() {
		// Set before posting so NOISE_MEASURING_FINISHED finds it true; START_ANIMATION is queued
		// first and so handled first.
		noiseMeasured = true;
		
		handler.obtainMessage(SceneMessage.START_ANIMATION.getValue()).sendToTarget();
		handler.obtainMessage(SceneMessage.NOISE_MEASURING_FINISHED.getValue()).sendToTarget();
    }

	@Override
	public final void onRecordError() {
		// The recorder is stopped and dropped, so the next START_RECORDER builds a new one.
		if (this.recorder != null) {
			recorder.stop();
			recorder = null;
		}
		
		if (recorderListener != null) {
			recorderListener.onRecordingCancelled();
		}
    }

	public final void enableSpeechSaving() {
		speechSavingEnabled = true;
	}

	public final void disableSpeechSaving() {
		speechSavingEnabled = false;
	}

	public final void destroy() {
		handler.obtainMessage(SceneMessage.DESTROY.getValue()).sendToTarget();
	}

	@Override
    public final void onPlaybackComplete() {
		handler.obtainMessage(SceneMessage.PLAYBACK_FINISHED.getValue()).sendToTarget();
		processedAudio = null;
    }

	public final String getSpeechFilePath() {
		return speechFilePath;
	}

	public final com.belvaren.wav.WavFileWriter getSpeechEncoder() {
		return speechEncoder;
	}

	public final void setRecorderListener(RecordingCallback listener) {
		// Registering a listener also starts recording at once, with startImmediately set.
		this.recorderListener = listener;
		startRecording(true);
	}
	
	private void startRecording(final boolean startImmediately) {
		setRecordState(RecordState.RECORDING);
		
		// Cleared before the message is sent, so the queued START_RECORDER passes the pause check
		// in handleMessage.
		paused = false;
		
		Message msg = handler.obtainMessage(SceneMessage.START_RECORDER.getValue());
		msg.arg1 = startImmediately?1:0;
		msg.sendToTarget();
	}

	public final void pause() {
		if (paused) {
			// already paused
		} else {
			// Set before stopping audio, so messages other than DESTROY are ignored from here on.
			paused = true;
			
			stopAudio();
			
			if (sceneManager!=null) {
				sceneManager.requestPause(false);
			}
		}
	}
	
	public final void resume() {
		if (!paused) {
			// already running
		} else {
			if (sceneManager!=null) {
				sceneManager.requestResume();
			}
			
			paused = false;
		}
	}
	
	public final void interrupt() {
		if (!paused) {
			pause();
		}
		
		// Unlike pause, this also stops the recorder, so the next START_RECORDER restarts it with
		// start rather than resume.
		if (recorder != null) {
			recorder.stop();
		}
	}

	public final void resumeOrRecord() {
		if (paused) {
			resume();
		} else {
			startRecording(false);
		}
	}
	
}
