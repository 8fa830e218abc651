/*
 * Runs one buffer of 16-bit samples through a native SoundTouch instance set to mono at 8000 Hz,
 * with the given semitone pitch shift and rate change. It collects the output in chunks and joins
 * them into one array.
 */
package com.belvaren.soundtouch;

import com.belvaren.soundtouch.jni.SoundTouch;

import java.util.ArrayList;
import java.util.Iterator;

public final class SoundTouchProcessor {
    private SoundTouch soundTouch = new SoundTouch();

    /**
     * The first argument is not used, and the int rate widens to the float that setRateChange
     * takes.
     */
    public SoundTouchProcessor(int ignored, int semiTones, int rate) {
        this.soundTouch.setStereoMode(false);
        this.soundTouch.setPitchSemiTones(semiTones);
        this.soundTouch.setRateChange(rate);
        this.soundTouch.setInSampleRate(8000);
    }

    public final short[] process(short[] data) {
        ArrayList list = new ArrayList();
        // This array is reused for every receive call, so each returned count is copied out into
        // its own chunk.
        short[] buffer = new short[data.length];
        this.soundTouch.putSample(data);
        // Flushed before draining, so the samples still buffered inside come out too.
        this.soundTouch.flush();

        int current;
        do {
            // Receiving stops at the first call that returns zero samples.
            current = this.soundTouch.receiveSample(buffer);
            if(current != 0) {
                short[] chunk = new short[current];
                System.arraycopy(buffer, 0, chunk, 0, current);
                list.add(chunk);
            }
        } while(current != 0);

        this.soundTouch.delete();
        int totalLength = 0;

        Iterator iterator;
        short[] sub;
        // This first pass sums the chunk lengths; for example, chunks of 3 and 2 samples give 5.
        for(iterator = list.iterator(); iterator.hasNext(); totalLength += sub.length) {
            sub = (short[])iterator.next();
        }

        short[] result = new short[totalLength];
        current = 0;

        // This second pass copies each chunk at the running offset, so in the 3 and 2 example the
        // second chunk starts at index 3.
        for(iterator = list.iterator(); iterator.hasNext(); current += sub.length) {
            sub = (short[])iterator.next();

            for(int i = 0; i < sub.length; ++i) {
                result[current + i] = sub[i];
            }
        }

        return result;
    }
}
