/*
 * Native half of com.talnevo.photocompressor.lib.mp3lame.LameNative over libmp3lame
 * (Debian package libmp3lame-dev). One encoder at a time, as GetMp3FromVideo uses it.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT jint JNICALL
Java_com_talnevo_photocompressor_lib_mp3lame_LameNative_init(JNIEnv *env, jobject obj,
                                                             jint channels, jint sample_rate) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    if (lame == NULL) {
        return -1;
    }
    /* The output is written as a stream; no Xing frame is reserved for a later rewrite. */
    lame_set_bWriteVbrTag(lame, 0);
    if (lame_set_num_channels(lame, channels) < 0 || lame_set_in_samplerate(lame, sample_rate) < 0
            || lame_init_params(lame) < 0) {
        lame_close(lame);
        lame = NULL;
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_talnevo_photocompressor_lib_mp3lame_LameNative_encode(JNIEnv *env, jobject obj,
                                                               jshortArray buffer_l, jshortArray buffer_r,
                                                               jint samples, jbyteArray mp3buf) {
    if (lame == NULL) {
        return -1;
    }
    jshort *l = (*env)->GetShortArrayElements(env, buffer_l, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, buffer_r, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int result = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, buffer_l, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, buffer_r, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_talnevo_photocompressor_lib_mp3lame_LameNative_flush(JNIEnv *env, jobject obj, jbyteArray mp3buf) {
    if (lame == NULL) {
        return -1;
    }
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int result = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_talnevo_photocompressor_lib_mp3lame_LameNative_close(JNIEnv *env, jobject obj) {
    int result = 0;
    if (lame != NULL) {
        result = lame_close(lame);
        lame = NULL;
    }
    return result;
}
