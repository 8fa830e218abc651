/*
 * Static native entry points for the SoundTouch bindings, usable only once the native library has
 * loaded during class initialization.
 */
package com.belvaren.soundtouch.jni;

public class SoundTouchWrapJNI {
	
	static {
		// The name maps to a platform file such as libSoundTouch.so. If the library can't be
		// found, an UnsatisfiedLinkError fails class initialization.
		System.loadLibrary("SoundTouch");
	}

    public final static native void delete_FIFOSamplePipe(long jarg1);

    /**
     * Methods that act on an existing object take the raw pointer first and its Java wrapper
     * second.
     */
    public final static native void putSample(long jarg1, SoundTouch jarg1_,
            short[] jarg2);

    public final static native int receiveSample(long jarg1, SoundTouch jarg1_,
            short[] jarg2);

    public final static native void setInSampleRate(long jarg1, SoundTouch jarg1_,
            int jarg2);

    public final static native void writeWavFile(long jarg1, SoundTouch jarg1_,
            String jarg2, short[] jarg3, int jarg4);

    /**
     * This returns the pointer that the SoundTouch constructor stores and that delete_SoundTouch
     * later frees.
     */
    public final static native long new_SoundTouch();

    public final static native void delete_SoundTouch(long jarg1);

    public final static native void SoundTouch_setRateChange(long jarg1,
                                                             SoundTouch jarg1_, float jarg2);

    public final static native void SoundTouch_setPitchSemiTones__SWIG_0(long jarg1,
            SoundTouch jarg1_, int jarg2);

    public final static native void enableStereoMode(long jarg1,
            SoundTouch jarg1_, boolean jarg2);

    public final static native void SoundTouch_flush(long jarg1,
            SoundTouch jarg1_);

    /**
     * These two upcasts convert a pointer to the base class view that the parent constructor
     * receives: SoundTouch to FIFOProcessor, and FIFOProcessor to FIFOSamplePipe.
     */
    public final static native long SoundTouch_SWIGUpcast(long jarg1);

    public final static native long FIFOProcessor_SWIGUpcast(long jarg1);

}
