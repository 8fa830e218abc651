/*
 * Declares native preprocessing calls backed by the speex library, which is loaded once when the
 * class initializes.
 */
package com.belvaren.speex;

public class Speex {

	static {
		System.loadLibrary("speex");
	}

	public final native void init(int frameSize, int sampleRate);
	
	public final native void update(short[] pArray);
	
	public final native boolean preprocess(short[] pArray, int offset);

	public final native void destroy();
}
