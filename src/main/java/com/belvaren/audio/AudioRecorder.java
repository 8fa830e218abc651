package com.belvaren.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.belvaren.speex.Speex;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads input samples from audio device and filters noization with Speex.
 */
public class AudioRecorder implements Runnable {

	private static final String TAG = AudioRecorder.class.getSimpleName();

	/**
	 * Sample rate in Hz.
	 */
	private static final int SAMPLE_RATE = 8000;

	/**
	 * Frame size in samples.
	 */
	private static final int FRAME_SIZE = 160;

	/**
	 * Static, so all instances share one AudioRecord. It is created only when null and set to null
	 * on release.
	 */
	private static AudioRecord audioRecord;

	/**
	 * @see RecordPhase
	 */
	private RecordPhase phase = RecordPhase.IDLE;

	/**
	 * @see RecordState
	 */
	private volatile RecordState recordState;

	/**
	 * Buffered samples to form a speech array.
	 */
	private LinkedList speechFrames;

	private LinkedList<short[]> pendingFrames;

	/**
	 * Recent audio frame to process & buffer.
	 */
	private short[] frame;

	private int silenceFrames = 0;
	/**
	 * Noise measuring ends after twice this many frames: 100 frames of 160 samples at 8000 Hz,
	 * i.e. 2 seconds.
	 */
	private int noiseFrameCount = 50;

	private RecorderListener listener;

	private volatile boolean stopped = false;
	private volatile boolean releasePending;
	private volatile boolean running = false;
	private volatile boolean destroyPending;
	private volatile boolean paused;
	private Speex speex;
	private boolean measureNoise;
	private Thread recordThread;

	public AudioRecorder(RecorderListener listener) {
		super();

		if (listener == null) {
			throw new IllegalArgumentException("listener can't be null");
		} else {
			this.listener = listener;
		}

		this.measureNoise = false;
		speex = new Speex();

		// Speex uses the same rate and frame size as the reads, 160 samples = 20 ms.
		this.speex.init(AudioRecorder.FRAME_SIZE, AudioRecorder.SAMPLE_RATE);
		reset();
	}

	/**
	 * Returns to idle with empty buffers. stopped stays true until start() clears it.
	 */
	private void reset() {
		this.releasePending = false;
		this.destroyPending = false;
		this.setRecordState(RecordState.IDLE);
		this.setPhase(RecordPhase.IDLE);

		this.speechFrames = new LinkedList();
		this.pendingFrames = new LinkedList<short[]>();
		this.stopped = true;
		this.paused = false;
	}

	/**
	 * Main loop of recording. Runs in record thread.
	 *
	 * @throws RecordException In case of error during recording
	 */
	private void recordLoop() throws RecordException {
		short[] buffer = new short[AudioRecorder.FRAME_SIZE];

		// While audioRecord is null, each pass does nothing until stopped is set.
		while (!this.stopped) {
			if (this.audioRecord != null) {
				int samplesRead = 0;

				if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					this.markStopped();
					this.listener.onRecordError();
				} else {
					//AudioRecord is initialized, check whether it is recording.

					if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						// The next pass does the reading. Reaching this branch while already in
						// VAD means recording dropped out mid-session, which is reported as an
						// error.
						this.audioRecord.startRecording();

						if (this.recordState != RecordState.VAD) {
							this.setRecordState(RecordState.VAD);

							if (this.measureNoise) {
								this.setPhase(RecordPhase.MEASURING_NOISE);
							} else {
								this.setPhase(RecordPhase.VAD);
							}
						} else {
							this.markStopped();
							this.listener.onRecordError();
						}
					} else {
						//AudioRecord is ready for reading

						samplesRead = this.audioRecord.read(buffer, 0, buffer.length);

						// For a short[] buffer, read returns the number of samples, or a negative
						// error code.
						if (samplesRead == AudioRecord.ERROR_BAD_VALUE) {
							throw new RecordException("ERROR_BAD_VALUE audioRecord.read");
						} else if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION) {
							throw new RecordException("ERROR_INVALID_OPERATION audioRecord.read");
						} else if (samplesRead < 0) {
							throw new RecordException("error " + samplesRead + " audioRecord.read");
						} else if (samplesRead != 0) {
							// While paused, frames still go to Speex but are neither buffered nor
							// checked for speech.
							if (this.paused) {
								this.speex.update(buffer);
							} else
								//Nothing is processed while record state is idle.
								if (this.recordState != RecordState.IDLE) {
									if (this.phase == RecordPhase.MEASURING_NOISE) {
										//Feeding Speex's internal buffer with frames during noise measure.
										this.speex.update(buffer);

										//Buffering frame for further speech array construction
										this.bufferFrame(buffer);

										//Num frames to measure is twice greater than noiseFramesCount.
										int requiredFrames = this.noiseFrameCount << 1;

										// One frame is buffered per pass, so the size reaches
										// exactly 100 and == is enough.
										if (this.speechFrames.size() == requiredFrames) {
											//Clearing buffered frames - they came from measurement, not speech.
											this.speechFrames.clear();
											this.setPhase(RecordPhase.VAD);
											this.listener.onNoiseMeasured();
										}
									} else {
										if (this.phase != RecordPhase.IDLE) {
											//Recording or waiting for speech

											//Determines end of speech.
											boolean speechEnded = false;

											if (this.recordState == RecordState.VAD) {
												//Waiting for speech. Every frame is passed thru Speex.
												boolean speechDetected = this.speex.preprocess(buffer, AudioRecorder.SAMPLE_RATE);

												if (!speechDetected) {
													//Clearing buffered frames [pre-speech noise, speech attempt].
													this.speechFrames.clear();
													// continue skips bufferFrame below, so frames
													// without speech are never kept.
													continue;
												} else {
													// Needs 20 consecutive speech frames, because any
													// silent frame clears the buffer. The 21st frame
													// switches to RECORDING and is buffered below.
													if (this.speechFrames.size() < 20) {
														//Buffering continues until enough speech frames are collected.
														this.bufferFrame(buffer);
														continue;
													} else {
														this.setRecordState(RecordState.RECORDING);

														if (!this.paused) {
															this.listener.onSpeechStart();
														}
													}
												}
											} else if (this.recordState == RecordState.RECORDING) {
												//Recording, buffering frames, checking if speech ended.

												if (paused) {
													speechEnded = true;
												} else {
													boolean speechDetected = this.speex.preprocess(buffer, AudioRecorder.SAMPLE_RATE);

													if (speechDetected) {
														//Reset require silence turn.
														silenceFrames = 0;

														//If speech keeps coming, no change happens.
													} else {
														// Speech ends on the fifth consecutive silent frame,
														// about 100 ms, because the counter must first pass
														// 3.
														if (silenceFrames > 3) {
															//Indicate speech end
															speechEnded = true;
														} else {
															//Require silence frames for more than 3 turns
															silenceFrames++;
														}
													}
												}

												//If silence frames number reaches required value.
												if (speechEnded) {
													this.setRecordState(RecordState.VAD);
													// The buffered speech stays in speechFrames until
													// resume() clears it.
													this.pause();
												}
											}

											//Buffering frame
											this.bufferFrame(buffer);

											//If speech ended, informing listener.
											if (speechEnded) {
												// hasData is false only if no frame was buffered.
												this.listener.onSpeechEnd(this.speechFrames.size() > 0);
											}
										}
									}
								}
						}
					}
				}
			}
		} //while end
	}

	/**
	 * Stops background thread and releases audio record, or marks it for release at the end of the record thread.
	 */
	public final void stop() {
		// Set first so the loop exits on its next pass.
		this.markStopped();

		synchronized (this) {
			//If recorder is running, it'll release audio record at the end of recording turn.

			if (this.running) {
				this.releasePending = true;
			}
		}

		// If no thread is running, release here; otherwise the record thread releases after its
		// loop.
		if (!this.releasePending) {
			this.releaseAudioRecord();
		}
	}

	/**
	 * Releases audio record in a thread-safe manner.
	 */
	private synchronized void releaseAudioRecord() {
		if (audioRecord != null) {
			if (audioRecord != null) {
				audioRecord.release();
			}
		}

		audioRecord = null;
	}

	/**
	 * Buffers incoming audio frame. These frames will be used to form an array of valuable speech.
	 *
	 * @param buffer Buffer received from audio input device.
	 */
	private void bufferFrame(short[] buffer) {
		// Copied because the same read buffer is reused on every pass.
		this.frame = new short[buffer.length];
		System.arraycopy(buffer, 0, this.frame, 0, buffer.length);
		this.speechFrames.add(this.frame);

		this.frame = null;
	}

	/**
	 * Sets main phase for recorder.
	 *
	 * @see RecordPhase
	 */
	private void setPhase(RecordPhase ph) {
		this.phase = ph;

		// The phase is assigned before the check, so after an Error the rejected phase stays set.
		// MEASURING_NOISE needs record state VAD; IDLE needs record state IDLE.
		if (this.phase == RecordPhase.MEASURING_NOISE
				&& this.recordState != RecordState.VAD) {
			throw new Error("Invalid state transition to MEASURING_NOISE in goToAudioReadState, recordState was " + this.recordState);
		}

		if (this.phase == RecordPhase.IDLE
				&& this.recordState != RecordState.IDLE) {
			throw new Error("Invalid state transition to IDLE in goToAudioReadState, recordState was " + this.recordState);
		}
	}

	/**
	 * Sets recorder state. Can be used to filter data as needed.
	 *
	 * @see RecordState
	 */
	private void setRecordState(RecordState recordState) {
		this.recordState = recordState;
	}

	/**
	 * Searches the peak amplitude of a buffer.
	 *
	 * @param buffer Incoming audio buffer to search peak amplitude for
	 * @return Peak amplitude value, 0 in case of empty buffer
	 */
	public static short peakAmplitude(short[] buffer) {
		// Math.abs(-32768) is 32768, past a short, so it counts as 32767.
		short peak = 0;
		for (short el : buffer) {
			el = (short) Math.min(Math.abs(el), Short.MAX_VALUE);
			if (el > peak) {
				peak = el;
			}
		}

		return peak;
	}

	/**
	 * @return Buffered speech frames.
	 */
	public final List getSpeechFrames() {
		// Returns the live list of short[] frames, which the record thread keeps changing.
		return this.speechFrames;
	}

	/**
	 * Sets flags of aborted recording
	 */
	private void markStopped() {
		this.stopped = true;
		this.paused = false;
	}

	@Override
	public void run() {
		// Does work only on the thread created by start(); calling run() directly does nothing.
		if (Thread.currentThread().getId() == this.recordThread.getId()) {
			// Minimum size for 8000 Hz mono 16-bit; it is multiplied by five below.
			int recBufferSize = AudioRecord.getMinBufferSize(AudioRecorder.SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

			if (recBufferSize == AudioRecord.ERROR_BAD_VALUE || recBufferSize == AudioRecord.ERROR) {
				this.listener.onRecordError();
				this.markStopped();
				// No AudioRecord can be built with an error size.
				return;
			}

			//Setting 5x buffer size.
			recBufferSize = 5 * recBufferSize;

			// An AudioRecord left over from an earlier session is reused.
			if (AudioRecorder.audioRecord == null) {
				AudioRecorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						AudioRecorder.SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						recBufferSize);
			}

			if (audioRecord == null) {
				this.listener.onRecordError();
				this.markStopped();
			}

			//Record loop. Read data from hardware
			synchronized (this) {
				this.running = true;
			}

			try {
				this.recordLoop();
			} catch (RecordException e) {
				this.listener.onRecordError();
			}

			synchronized (this) {
				this.running = false;
			}

			//Releasing audioRecord. A stop() on another thread may release it meanwhile, so it is read once.
			AudioRecord record = audioRecord;
			if (this.releasePending) {
				this.releaseAudioRecord();
			} else if (record != null) {
				try {
					record.stop();
				} catch (IllegalStateException e) {
				}
			}

			// Speex is destroyed here when destroy() was called while the loop ran.
			if (this.destroyPending) {
				this.releaseSpeex();
			}
		}
	}

	/**
	 * Starts initialization and prepares recording loop.
	 *
	 * @param aMeasureNoise Whether noise level is measured before voice detection.
	 */
	public final void start(boolean aMeasureNoise) {
		// With noise measuring on, buffers and phase are kept; the thread sets the phase once
		// recording begins.
		this.measureNoise = aMeasureNoise;

		this.markStopped();
		// The thread of an earlier start ends before a new one reads the same record.
		if (this.recordThread != null) {
			try {
				this.recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A new session begins before any read, so the last session's VAD state is not taken for
		// a dropout.
		this.setRecordState(RecordState.IDLE);

		if (!this.measureNoise) {
			this.reset();
			this.setPhase(RecordPhase.VAD);
		}


		this.stopped = false;
		// stopped must be false before the thread starts, or the loop exits at once.
		this.recordThread = new Thread(AudioRecorder.this, "AudioRecordTask read audio thread");
		this.recordThread.start();
	}

	/**
	 * Resumes capturing audio input after a pause.
	 */
	public final void resume() {
		if (this.paused) {
			// During noise measuring, buffered frames are kept so the count toward 100 carries on.
			if (this.phase != RecordPhase.MEASURING_NOISE) {
				this.pendingFrames.clear();
				this.speechFrames.clear();
			}

			this.silenceFrames = 0;
			this.setRecordState(RecordState.VAD);
			this.paused = false;
		}
	}

	/**
	 * Stops audio recording, waiting for the next command.
	 */
	public final void pause() {
		this.paused = true;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	/**
	 * @return True if recording is finished.
	 */
	public final boolean isStopped() {
		return this.stopped;
	}

	/**
	 * Breaks recording loop. Initiates Speex destroy & release objects.
	 */
	public final void destroy() {
		// destroyPending is set under the same lock as running, so Speex is released either here
		// or by the record thread.
		synchronized (this) {
			if (this.running) {
				this.destroyPending = true;
			}
		}

		this.stop();

		//Destroying Speex immediately if the record thread isn't running.
		if (!this.destroyPending) {
			this.releaseSpeex();
		}
	}

	/**
	 * Deallocates Speex resources in a thread-safe manner.
	 */
	private synchronized void releaseSpeex() {
		if (this.speex != null) {
			this.speex.destroy();
			this.speex = null;
		}
	}

}
