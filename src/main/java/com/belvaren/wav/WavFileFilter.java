/*
 * Accepts names ending in ".wav" (case-sensitive); WavFileWriter uses it to pick cached files to
 * clear.
 */
package com.belvaren.wav;

import java.io.File;
import java.io.FilenameFilter;

final class WavFileFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String filename) {
		return filename.endsWith(".wav");
	}
}
