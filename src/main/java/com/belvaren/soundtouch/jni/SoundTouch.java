/*
 * Java handle for a native SoundTouch object, which the no-argument constructor creates natively.
 * Each setter and sample call forwards the stored pointer and this object to a static native
 * method. The pointer is upcast at each step up the chain, so every class in the hierarchy holds
 * its own view of the same object.
 */
package com.belvaren.soundtouch.jni;

public final class SoundTouch extends FIFOProcessor {
  private long swigCPtr;

  private SoundTouch(long cPtr, boolean cMemoryOwn) {
    // Ownership is passed up as true, whatever cMemoryOwn says.
    super(SoundTouchWrapJNI.SoundTouch_SWIGUpcast(cPtr), true);
    swigCPtr = cPtr;    
  }

  @Override
  protected final void finalize() {
    delete();
  }

  @Override
  public final synchronized void delete() {
    if (swigCPtr !=  0) {
      // owned is the shared base field, so clearing it before freeing makes the inherited delete
      // calls skip both their release and the throw. A second delete does nothing because the
      // pointer is already zero.
      if (owned) {
        owned = false;
        SoundTouchWrapJNI.delete_SoundTouch(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public SoundTouch() {
    this(SoundTouchWrapJNI.new_SoundTouch(), true);
  }

  public final void setRateChange(float newRate) {
	  SoundTouchWrapJNI.SoundTouch_setRateChange(swigCPtr, this, newRate);
  }

  public final void setPitchSemiTones(int newPitch) {
    SoundTouchWrapJNI.SoundTouch_setPitchSemiTones__SWIG_0(swigCPtr, this, newPitch);
  }

  public final void flush() {
    SoundTouchWrapJNI.SoundTouch_flush(swigCPtr, this);
  }

  public final void setStereoMode(boolean mode) {
    // The mode argument is not forwarded; false is always passed.
    SoundTouchWrapJNI.enableStereoMode(swigCPtr, this, false);
  }

  public final void putSample(short input[]) {
    SoundTouchWrapJNI.putSample(swigCPtr, this, input);
  }

  public final int receiveSample(short output[]) {
    return SoundTouchWrapJNI.receiveSample(swigCPtr, this, output);
  }

  public final void setInSampleRate(int rate) {
    SoundTouchWrapJNI.setInSampleRate(swigCPtr, this, rate);
  }

  public final void writeWavFile(String filePath, short[] pData, int sampleRate) {
    SoundTouchWrapJNI.writeWavFile(swigCPtr, this, filePath, pData, sampleRate);
  }
}
