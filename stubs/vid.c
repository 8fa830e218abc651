/*
 * Stand-in for libvid, the video renderer library behind GenerateVideoTask.generateVideo.
 * It encodes nothing: it walks the fragments and frames it is handed, reports progress once per
 * frame, and writes at outputPath a plain text file listing, in order, each frame image and sound
 * it would encode.
 */
#include <jni.h>
#include <stdio.h>

static void putString(JNIEnv *env, FILE *f, const char *tag, jstring s)
{
    const char *c;
    if (s == NULL)
        return;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    fprintf(f, "%s %s\n", tag, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jint JNICALL Java_com_belvaren_talkingspunya_video_log_GenerateVideoTask_generateVideo(JNIEnv *env, jobject task,
        jobjectArray fragments, jint width, jint height, jstring splashPath, jstring outputPath)
{
    jclass taskClass = (*env)->GetObjectClass(env, task);
    jmethodID increment = (*env)->GetMethodID(env, taskClass, "incrementProgress", "()V");
    jmethodID cancelled = (*env)->GetMethodID(env, taskClass, "isCancelled", "()Z");
    jclass fragClass = (*env)->FindClass(env, "com/belvaren/talkingspunya/video/log/VideoFragment");
    jmethodID getSets = (*env)->GetMethodID(env, fragClass, "getFramesSetsArray", "()[Lcom/belvaren/talkingspunya/video/log/FramesSet;");
    jmethodID getSound = (*env)->GetMethodID(env, fragClass, "getSoundPath", "()Ljava/lang/String;");
    jclass setClass = (*env)->FindClass(env, "com/belvaren/talkingspunya/video/log/FramesSet");
    jmethodID getFormat = (*env)->GetMethodID(env, setClass, "getPathFormat", "()Ljava/lang/String;");
    jmethodID getStart = (*env)->GetMethodID(env, setClass, "getStartFrameIndex", "()I");
    jmethodID getFinish = (*env)->GetMethodID(env, setClass, "getFinishFrameIndex", "()I");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID format = (*env)->GetStaticMethodID(env, stringClass, "format", "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;");
    jclass intClass = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, intClass, "valueOf", "(I)Ljava/lang/Integer;");
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    const char *out = (*env)->GetStringUTFChars(env, outputPath, NULL);
    FILE *f = fopen(out, "w");
    jsize i, j, nFragments = (*env)->GetArrayLength(env, fragments);
    int rc = 0;

    (*env)->ReleaseStringUTFChars(env, outputPath, out);
    if (f == NULL)
        return -1;
    fprintf(f, "video %dx%d\n", width, height);
    putString(env, f, "splash", splashPath);

    for (i = 0; i < nFragments && rc == 0; i++) {
        jobject fragment = (*env)->GetObjectArrayElement(env, fragments, i);
        jstring sound = (*env)->CallObjectMethod(env, fragment, getSound);
        jobjectArray sets = (*env)->CallObjectMethod(env, fragment, getSets);
        jsize nSets = (*env)->GetArrayLength(env, sets);

        putString(env, f, "sound", sound);
        for (j = 0; j < nSets && rc == 0; j++) {
            jobject set = (*env)->GetObjectArrayElement(env, sets, j);
            jstring pathFormat = (*env)->CallObjectMethod(env, set, getFormat);
            jint frame = (*env)->CallIntMethod(env, set, getStart);
            jint finish = (*env)->CallIntMethod(env, set, getFinish);

            for (; frame <= finish; frame++) {
                jobjectArray args;
                jobject number;
                jstring path;

                if ((*env)->CallBooleanMethod(env, task, cancelled)) {
                    rc = 1;
                    break;
                }
                /* The frame image is String.format(pathFormat, frame), as the player decodes it. */
                number = (*env)->CallStaticObjectMethod(env, intClass, valueOf, frame);
                args = (*env)->NewObjectArray(env, 1, objectClass, number);
                path = (*env)->CallStaticObjectMethod(env, stringClass, format, pathFormat, args);
                if ((*env)->ExceptionCheck(env)) {
                    rc = -1;
                    break;
                }
                putString(env, f, "frame", path);
                (*env)->DeleteLocalRef(env, path);
                (*env)->DeleteLocalRef(env, args);
                (*env)->DeleteLocalRef(env, number);
                (*env)->CallVoidMethod(env, task, increment);
            }
            (*env)->DeleteLocalRef(env, pathFormat);
            (*env)->DeleteLocalRef(env, set);
        }
        (*env)->DeleteLocalRef(env, sets);
        if (sound != NULL)
            (*env)->DeleteLocalRef(env, sound);
        (*env)->DeleteLocalRef(env, fragment);
    }
    fclose(f);
    return rc;
}
