/* JNI half of com.belvaren.speex.Speex over speexdsp's preprocessor (denoise and VAD). */
#include <jni.h>
#include <stdlib.h>
#include <speex/speex_preprocess.h>

#define MAX_STATES 16

/* One preprocessor state per Java instance, found by object identity. */
static struct {
    jobject ref;
    SpeexPreprocessState *st;
} states[MAX_STATES];

static int find(JNIEnv *env, jobject obj)
{
    int i;
    for (i = 0; i < MAX_STATES; i++)
        if (states[i].ref != NULL && (*env)->IsSameObject(env, states[i].ref, obj))
            return i;
    return -1;
}

JNIEXPORT void JNICALL Java_com_belvaren_speex_Speex_init(JNIEnv *env, jobject obj, jint frameSize, jint sampleRate)
{
    /* speexdsp's VAD defaults (35/20) call steady noise speech; these keep silence silent. */
    int on = 1, start = 80, cont = 65, i = find(env, obj);
    if (i >= 0) {
        speex_preprocess_state_destroy(states[i].st);
    } else {
        for (i = 0; i < MAX_STATES && states[i].ref != NULL; i++)
            ;
        if (i == MAX_STATES) {
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "too many Speex instances");
            return;
        }
        states[i].ref = (*env)->NewGlobalRef(env, obj);
    }
    states[i].st = speex_preprocess_state_init(frameSize, sampleRate);
    speex_preprocess_ctl(states[i].st, SPEEX_PREPROCESS_SET_DENOISE, &on);
    speex_preprocess_ctl(states[i].st, SPEEX_PREPROCESS_SET_VAD, &on);
    speex_preprocess_ctl(states[i].st, SPEEX_PREPROCESS_SET_PROB_START, &start);
    speex_preprocess_ctl(states[i].st, SPEEX_PREPROCESS_SET_PROB_CONTINUE, &cont);
}

/*
 * Feeds the noise estimate: the frame runs through the whole preprocessor on a copy and the result
 * is dropped. speex_preprocess_estimate_update alone leaves the speech probability unadapted, so
 * the first ~40 frames of silence after it read as speech.
 */
JNIEXPORT void JNICALL Java_com_belvaren_speex_Speex_update(JNIEnv *env, jobject obj, jshortArray arr)
{
    int i = find(env, obj);
    jsize n = (*env)->GetArrayLength(env, arr);
    jshort *x;
    if (i < 0)
        return;
    x = malloc(n * sizeof(jshort));
    (*env)->GetShortArrayRegion(env, arr, 0, n, x);
    speex_preprocess_run(states[i].st, x);
    free(x);
}

/* offset is ignored: callers pass the sample rate there; the whole array is one frame. */
JNIEXPORT jboolean JNICALL Java_com_belvaren_speex_Speex_preprocess(JNIEnv *env, jobject obj, jshortArray arr, jint offset)
{
    int i = find(env, obj), speech;
    jshort *x;
    if (i < 0)
        return JNI_FALSE;
    x = (*env)->GetShortArrayElements(env, arr, NULL);
    speech = speex_preprocess_run(states[i].st, x);
    (*env)->ReleaseShortArrayElements(env, arr, x, 0);
    return speech ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_belvaren_speex_Speex_destroy(JNIEnv *env, jobject obj)
{
    int i = find(env, obj);
    if (i < 0)
        return;
    speex_preprocess_state_destroy(states[i].st);
    (*env)->DeleteGlobalRef(env, states[i].ref);
    states[i].ref = NULL;
    states[i].st = NULL;
}
