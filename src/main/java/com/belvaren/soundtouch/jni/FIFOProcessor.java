/*
 * Java handle for a native FIFO processor. It passes the upcast pointer to its FIFOSamplePipe
 * base, keeps its own pointer, and on delete zeroes that pointer before deferring to the base.
 */
package com.belvaren.soundtouch.jni;

public class FIFOProcessor extends FIFOSamplePipe {
  private long swigCPtr;
  
  protected FIFOProcessor(long cPtr, boolean cMemoryOwn) {
    super(SoundTouchWrapJNI.FIFOProcessor_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;    
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr !=  0) {
      if (owned) {
        owned = false;
        
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
    super.delete();
  }

}
