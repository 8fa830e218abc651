// JNI half of com.belvaren.soundtouch.jni.SoundTouchWrapJNI over libsoundtouch, plus writeWavFile.
// Debian's libsoundtouch uses float samples (SAMPLETYPE): shorts are scaled to [-1, 1) and back.
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <SoundTouch.h>

using namespace soundtouch;

#define ST(p) ((SoundTouch *)(intptr_t)(p))

extern "C" {

JNIEXPORT jlong JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_new_1SoundTouch(JNIEnv *, jclass)
{
    return (jlong)(intptr_t)new SoundTouch();
}

JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_delete_1SoundTouch(JNIEnv *, jclass, jlong p)
{
    delete ST(p);
}

JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_delete_1FIFOSamplePipe(JNIEnv *, jclass, jlong p)
{
    delete (FIFOSamplePipe *)(intptr_t)p;
}

JNIEXPORT jlong JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_SoundTouch_1SWIGUpcast(JNIEnv *, jclass, jlong p)
{
    return (jlong)(intptr_t)static_cast<FIFOProcessor *>(ST(p));
}

JNIEXPORT jlong JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_FIFOProcessor_1SWIGUpcast(JNIEnv *, jclass, jlong p)
{
    return (jlong)(intptr_t)static_cast<FIFOSamplePipe *>((FIFOProcessor *)(intptr_t)p);
}

JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_SoundTouch_1setRateChange(JNIEnv *, jclass, jlong p, jobject, jfloat rate)
{
    ST(p)->setRateChange(rate);
}

JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_SoundTouch_1setPitchSemiTones_1_1SWIG_10(JNIEnv *, jclass, jlong p, jobject, jint semi)
{
    ST(p)->setPitchSemiTones((int)semi);
}

JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_enableStereoMode(JNIEnv *, jclass, jlong p, jobject, jboolean stereo)
{
    ST(p)->setChannels(stereo ? 2 : 1);
}

JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_setInSampleRate(JNIEnv *, jclass, jlong p, jobject, jint rate)
{
    ST(p)->setSampleRate(rate);
}

JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_SoundTouch_1flush(JNIEnv *, jclass, jlong p, jobject)
{
    ST(p)->flush();
}

JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_putSample(JNIEnv *env, jclass, jlong p, jobject, jshortArray arr)
{
    jsize i, n = env->GetArrayLength(arr);
    jshort *s = env->GetShortArrayElements(arr, NULL);
    SAMPLETYPE *buf = (SAMPLETYPE *)malloc((n + 1) * sizeof(SAMPLETYPE));
    for (i = 0; i < n; i++)
        buf[i] = s[i] / 32768.0f;
    env->ReleaseShortArrayElements(arr, s, JNI_ABORT);
    ST(p)->putSamples(buf, n);
    free(buf);
}

JNIEXPORT jint JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_receiveSample(JNIEnv *env, jclass, jlong p, jobject, jshortArray arr)
{
    jsize n = env->GetArrayLength(arr);
    SAMPLETYPE *buf = (SAMPLETYPE *)malloc((n + 1) * sizeof(SAMPLETYPE));
    jshort *s;
    int i, got = ST(p)->receiveSamples(buf, n);
    s = env->GetShortArrayElements(arr, NULL);
    for (i = 0; i < got; i++) {
        float v = buf[i] * 32768.0f;
        s[i] = v > 32767.0f ? 32767 : v < -32768.0f ? -32768 : (jshort)v;
    }
    env->ReleaseShortArrayElements(arr, s, 0);
    free(buf);
    return got;
}

static void put16(FILE *f, int v)
{
    fputc(v & 0xff, f);
    fputc((v >> 8) & 0xff, f);
}

static void put32(FILE *f, long v)
{
    put16(f, v & 0xffff);
    put16(f, (v >> 16) & 0xffff);
}

// WavFileWriter passes its sample rate; the whole array is written at that rate.
JNIEXPORT void JNICALL Java_com_belvaren_soundtouch_jni_SoundTouchWrapJNI_writeWavFile(JNIEnv *env, jclass, jlong, jobject, jstring path, jshortArray arr, jint sampleRate)
{
    const char *name = env->GetStringUTFChars(path, NULL);
    FILE *f = fopen(name, "wb");
    env->ReleaseStringUTFChars(path, name);
    if (f == NULL)
        return;
    jsize i, n = env->GetArrayLength(arr);
    jshort *s = env->GetShortArrayElements(arr, NULL);
    fwrite("RIFF", 1, 4, f);
    put32(f, 36 + 2L * n);
    fwrite("WAVEfmt ", 1, 8, f);
    put32(f, 16);
    put16(f, 1);            // PCM
    put16(f, 1);            // mono
    put32(f, sampleRate);     // sample rate
    put32(f, 2L * sampleRate); // byte rate
    put16(f, 2);            // block align
    put16(f, 16);           // bits per sample
    fwrite("data", 1, 4, f);
    put32(f, 2L * n);
    for (i = 0; i < n; i++)
        put16(f, s[i]);
    env->ReleaseShortArrayElements(arr, s, JNI_ABORT);
    fclose(f);
}

}
