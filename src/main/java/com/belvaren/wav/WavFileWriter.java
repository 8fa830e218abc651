/*
 * Saves recorded samples as WAV files in the external cache on a background handler thread and
 * hands each file to the sound effect player. writeSamples picks a timestamped name, queues the
 * samples and path in a message and returns the path at once, so the file may not exist yet when
 * the caller gets it. handleMessage runs on that thread: it writes the file through SoundTouch,
 * loads it, and then tells the completion listener if no further save is queued. clearCache queues
 * unloading and deleting every cached .wav file. stop ends the thread, and messages still queued
 * are then not handled.
 */
package com.belvaren.wav;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belvaren.soundtouch.jni.SoundTouch;
import com.belvaren.talkingspunya.audio.SoundEffectPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Calendar;

public class WavFileWriter implements Handler.Callback {


	private static final String TAG = WavFileWriter.class.getSimpleName();

	private static final int MSG_LOAD = 0x01;

	private static final int MSG_CACHE_CLEAR = 0x02;

	private static final int LOG_HTPC = 0x03;

	private static final String KEY_SAMPLE = "KEY_SAMPLE";

	private static final String KEY_FILE_PATH = "KEY_FILE_PATH";

	private static final FilenameFilter wavFileFilter = new WavFileFilter();

	private File cacheDir;

	private Handler handler;

	private int sampleRate;

	private SoundTouch soundTouch;

	/**
	 * Set by the save branches on the handler thread, so isIdle also sees a save already taken off
	 * the queue.
	 */
	private volatile boolean busy = false;

	private SoundEffectPlayer fileCallback;

	private SaveCompleteListener completionListener;

	public WavFileWriter(Context context, int format, SoundEffectPlayer fileCallback) {
		this.cacheDir = context.getExternalCacheDir();

		HandlerThread hThread = new HandlerThread("WavFileWriter thread");
		hThread.start();
		handler = new Handler(hThread.getLooper(), this);
		soundTouch = new SoundTouch();
		sampleRate = 8000;
		this.fileCallback = fileCallback;
	}


	/**
	 * Writes samples in WAV file.
	 *
	 * @param samples samples to write into file
	 * @return Absolute path to saved file.
	 */
	public final String writeSamples(short[] samples) {
		// Names use the millisecond time, so two saves in the same millisecond get the same path.
		String filename = String.format("speech_%d.wav", Calendar.getInstance().getTimeInMillis());

		File file = new File(this.cacheDir, filename);
		String filePath = file.getAbsolutePath();
		Message completeMsg = handler.obtainMessage(MSG_LOAD);

		Bundle data = new Bundle();
		data.putShortArray(WavFileWriter.KEY_SAMPLE, samples);
		data.putString(WavFileWriter.KEY_FILE_PATH, filePath);

		completeMsg.setData(data);
		completeMsg.sendToTarget();

		return filePath;
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == MSG_LOAD) {
			this.busy = true;
			String filePath = message.getData().getString(KEY_FILE_PATH);
			short[] samples = message.getData().getShortArray(WavFileWriter.KEY_SAMPLE);
			// Written at sampleRate, which the constructor fixes at 8000 Hz.
			this.soundTouch.writeWavFile(filePath, samples, this.sampleRate);

			File file = new File(filePath);
			this.fileCallback.loadSound(file);

			this.busy = false;
		} else if (message.what == LOG_HTPC) {
			this.busy = true;

			String filePath = message.getData().getString(KEY_FILE_PATH);
			short[] samples = message.getData().getShortArray(WavFileWriter.KEY_SAMPLE);

			File file = new File(filePath);

			try {
				FileOutputStream os = new FileOutputStream(file);
				PrintWriter writer = new PrintWriter(os);
				// println of "\n" emits two line breaks; each sample then follows as one decimal
				// line.
				writer.println("\n");
				for (int i = 0; i < samples.length; i++) {
					writer.println("" + samples[i]);
				}

				writer.flush();
				os.flush();
				os.close();

			} catch (Throwable t) {
				throw new Error(t);
			}

			this.busy = false;
		} else if (message.what == MSG_CACHE_CLEAR) {
			File[] files = this.cacheDir.listFiles(WavFileWriter.wavFileFilter);
			// listFiles gives null when the directory can't be listed; that case and an empty
			// cache both return at once.
			if (files == null || files.length == 0) {
				//No files to clear
				return true;
			}

			for (File file : files) {
				// Each file is unloaded from the player before it is deleted.
				fileCallback.unloadSound(file);
				file.delete();
			}

			return true;
		}

		// Checked after the save has finished, so only the last queued save notifies; a cache
		// clear returns earlier and never notifies.
		boolean queueEmpty = !this.handler.hasMessages(MSG_LOAD);

		if (this.completionListener != null && queueEmpty) {
			this.completionListener.onWavSaved();
		}

		return true;
	}

	/**
	 * Stops thread of saving samples into file.
	 */
	public final void stop() {
		this.handler.getLooper().quit();
	}

	/**
	 * @return True if no files are queued to save and thread is not busy with saving.
	 */
	public final boolean isIdle() {
		// A save counts as pending from queueing until its handler branch resets busy.
		return !this.handler.hasMessages(MSG_LOAD) && !this.busy;
	}

	public final void setCompletionListener(SaveCompleteListener completionListener) {
		this.completionListener = completionListener;
	}

	public final void clearCache() {
		this.handler.obtainMessage(MSG_CACHE_CLEAR).sendToTarget();
	}
}
