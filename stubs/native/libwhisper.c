/*
 * Stand-in for libwhisper, the native speech recogniser behind com.pelvovik.whisper.WhisperLib.
 *
 * A context is made for a whisper model (a file or buffer that starts with the ggml magic); other
 * input gives no context (0). A transcription recognises nothing: it leaves zero segments. There
 * is no model and no recognition here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GGML_MAGIC 0x67676d6cu

typedef struct {
    volatile int stopped;
    int segments;
} Context;

static int is_model(const unsigned char *head, size_t n) {
    uint32_t magic;
    if (n < 4) {
        return 0;
    }
    memcpy(&magic, head, 4);
    return magic == GGML_MAGIC;
}

static jlong new_context(void) {
    Context *c = calloc(1, sizeof(Context));
    return (jlong) (intptr_t) c;
}

JNIEXPORT jlong JNICALL Java_com_pelvovik_whisper_WhisperLib_initContext(JNIEnv *env, jclass cls, jstring path) {
    unsigned char head[4];
    size_t n = 0;
    const char *p;
    FILE *f;
    if (!path) {
        return 0;
    }
    p = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) {
        return 0;
    }
    n = fread(head, 1, 4, f);
    fclose(f);
    return is_model(head, n) ? new_context() : 0;
}

JNIEXPORT jlong JNICALL Java_com_pelvovik_whisper_WhisperLib_initContextFromBuffer(JNIEnv *env, jclass cls, jbyteArray model) {
    jbyte head[4];
    jsize n;
    if (!model) {
        return 0;
    }
    n = (*env)->GetArrayLength(env, model);
    if (n < 4) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, model, 0, 4, head);
    return is_model((const unsigned char *) head, 4) ? new_context() : 0;
}

JNIEXPORT void JNICALL Java_com_pelvovik_whisper_WhisperLib_freeContext(JNIEnv *env, jclass cls, jlong ptr) {
    free((Context *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL Java_com_pelvovik_whisper_WhisperLib_stopContext(JNIEnv *env, jclass cls, jlong ptr) {
    Context *c = (Context *) (intptr_t) ptr;
    if (c) {
        c->stopped = 1;
    }
}

JNIEXPORT void JNICALL Java_com_pelvovik_whisper_WhisperLib_fullTranscribe(JNIEnv *env, jclass cls, jlong ptr, jfloatArray audio) {
    Context *c = (Context *) (intptr_t) ptr;
    if (c) {
        c->segments = 0;
    }
}

JNIEXPORT jint JNICALL Java_com_pelvovik_whisper_WhisperLib_getTextSegmentCount(JNIEnv *env, jclass cls, jlong ptr) {
    Context *c = (Context *) (intptr_t) ptr;
    return c ? c->segments : 0;
}

JNIEXPORT jstring JNICALL Java_com_pelvovik_whisper_WhisperLib_getTextSegment(JNIEnv *env, jclass cls, jlong ptr, jint index) {
    return NULL;
}
