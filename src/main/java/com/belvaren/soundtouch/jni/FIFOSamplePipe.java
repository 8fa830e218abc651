/*
 * Base handle that holds a native pointer and a flag telling whether Java owns it. delete frees
 * owned memory at most once and zeroes the pointer, and finalization calls delete.
 */
package com.belvaren.soundtouch.jni;

public class FIFOSamplePipe {
  protected boolean owned;
  private long swigCPtr;
  
  protected FIFOSamplePipe(long cPtr, boolean cMemoryOwn) {
    this.owned = cMemoryOwn;
    swigCPtr = cPtr;    
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr !=  0) {
      if (owned) {
        owned = false;
        SoundTouchWrapJNI.delete_FIFOSamplePipe(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
