/*
 * Stand-in for libScreenRecorder, the screen capture encoder behind com.welnelin.screen.Recorder.
 *
 * A plain stand-in that lets the Java code run: it keeps the encoder settings, creates the output
 * file when a recording starts and hands its input texture name to the Java side, counts the
 * texture frames and audio samples it is given, and reports the pushed time and frame rate from
 * their timestamps. It encodes no pictures or sound into the file.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Error code in the packed form the Java side decodes: -(line << 16 | number). */
#define NATIVE_ERROR(no) (-(((__LINE__ & 0x7fff) << 16) | (no)))
#define ERR_RECORD 2
#define ERR_INVALID_PARAM 14

typedef struct {
    pthread_mutex_t m;
    int mode;
    int bitrate;
    int video[20];
    int audio[6];
    int has_video, has_audio;
    int mix_audio, muted, music_filter;
    double mix_factor;
    jlong countdown;
    float show[4], clip[4];
    char *path;
    int recording, paused, resumed;
    jlong first_us, last_us, paused_us;
    long frames;
    jlong second_start_us;
    int second_frames, fps;
    long audio_samples, mix_samples;
    int osd_updates;
    jint texture;
} ScreenEncoder;

/* Texture names handed out to the encoders, one each. */
static jint g_textures;

static ScreenEncoder *encoder_of(JNIEnv *env, jobject thiz) {
    jclass c = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetFieldID(env, c, "m_nNativeHandle", "J");
    (*env)->DeleteLocalRef(env, c);
    if (!f) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (ScreenEncoder *) (intptr_t) (*env)->GetLongField(env, thiz, f);
}

static void set_handle(JNIEnv *env, jobject thiz, ScreenEncoder *e) {
    jclass c = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetFieldID(env, c, "m_nNativeHandle", "J");
    (*env)->DeleteLocalRef(env, c);
    if (!f) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetLongField(env, thiz, f, (jlong) (intptr_t) e);
}

/* Recorded time: from the first frame to the last, without the pauses. */
static int pushed_ms(ScreenEncoder *e) {
    if (e->first_us < 0) {
        return 0;
    }
    return (int) ((e->last_us - e->first_us - e->paused_us) / 1000);
}

/*
 * 7 sets the encoder up, 9 bit rate {bps}, 3 video {.., 3 bit rate, 4 frame rate, 5-6 size},
 * 2 audio {sample rate, channels, ...}, 5 mode. Returns 0, or a packed error.
 */
JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_initialize(JNIEnv *env, jobject thiz, jint mode, jintArray params) {
    ScreenEncoder *e = encoder_of(env, thiz);
    jint v[20] = {0};
    jsize n = params ? (*env)->GetArrayLength(env, params) : 0;
    if (params) {
        (*env)->GetIntArrayRegion(env, params, 0, n < 20 ? n : 20, v);
    }
    if (mode == 7) {
        if (!e) {
            e = calloc(1, sizeof(ScreenEncoder));
            if (!e) {
                return NATIVE_ERROR(ERR_RECORD);
            }
            pthread_mutex_init(&e->m, NULL);
            e->mix_factor = 1.0;
            e->first_us = -1;
            set_handle(env, thiz, e);
        }
        return 0;
    }
    if (!e) {
        return NATIVE_ERROR(ERR_RECORD);
    }
    switch (mode) {
        case 9:
            if (n < 1 || v[0] < 0) {
                return NATIVE_ERROR(ERR_INVALID_PARAM);
            }
            e->bitrate = v[0];
            return 0;
        case 3:
            if (n < 7 || v[5] <= 0 || v[6] <= 0 || v[4] <= 0) {
                return NATIVE_ERROR(ERR_INVALID_PARAM);
            }
            memcpy(e->video, v, sizeof(e->video));
            e->has_video = 1;
            return 0;
        case 2:
            if (n < 2 || v[0] <= 0 || v[1] < 1 || v[1] > 2) {
                return NATIVE_ERROR(ERR_INVALID_PARAM);
            }
            memcpy(e->audio, v, sizeof(e->audio));
            e->has_audio = 1;
            return 0;
        case 5:
            e->mode = n > 0 ? v[0] : 0;
            return 0;
        default:
            return NATIVE_ERROR(ERR_INVALID_PARAM);
    }
}

JNIEXPORT void JNICALL Java_com_welnelin_screen_Recorder_enableMixAudio(JNIEnv *env, jobject thiz, jboolean enable) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (e) {
        e->mix_audio = enable;
    }
}

JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_setCountdownTime(JNIEnv *env, jobject thiz, jlong time) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e || time < 0) {
        return -1;
    }
    e->countdown = time;
    return 0;
}

JNIEXPORT void JNICALL Java_com_welnelin_screen_Recorder_setShowRectF(JNIEnv *env, jobject thiz, jfloat left, jfloat top, jfloat right, jfloat bottom) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (e) {
        e->show[0] = left;
        e->show[1] = top;
        e->show[2] = right;
        e->show[3] = bottom;
    }
}

JNIEXPORT void JNICALL Java_com_welnelin_screen_Recorder_setClipRectF(JNIEnv *env, jobject thiz, jfloat left, jfloat top, jfloat right, jfloat bottom) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (e) {
        e->clip[0] = left;
        e->clip[1] = top;
        e->clip[2] = right;
        e->clip[3] = bottom;
    }
}

/*
 * The handle is "id*null*path*0" (live: "...*1000"). Creates the file at path; returns 0, or a
 * packed error (2 record failed, 14 invalid parameter).
 */
JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_startStreamTransmission(JNIEnv *env, jobject thiz, jstring url, jint color_format, jlong view_width, jlong view_height, jint record_type, jobject callback, jlong max_duration, jint rotation, jboolean soft) {
    (void) color_format;
    (void) view_width;
    (void) view_height;
    (void) record_type;
    (void) callback;
    (void) max_duration;
    (void) rotation;
    (void) soft;
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e) {
        return NATIVE_ERROR(ERR_RECORD);
    }
    if (!url) {
        return NATIVE_ERROR(ERR_INVALID_PARAM);
    }
    const char *c = (*env)->GetStringUTFChars(env, url, NULL);
    if (!c) {
        return NATIVE_ERROR(ERR_INVALID_PARAM);
    }
    /* The path is the third field; it may itself hold no '*'. */
    const char *p = strchr(c, '*');
    p = p ? strchr(p + 1, '*') : NULL;
    const char *end = p ? strrchr(p + 1, '*') : NULL;
    char *path = NULL;
    if (p && end && end > p + 1) {
        path = strndup(p + 1, (size_t) (end - p - 1));
    }
    (*env)->ReleaseStringUTFChars(env, url, c);
    if (!path || !*path || !strcmp(path, "null")) {
        free(path);
        return NATIVE_ERROR(ERR_INVALID_PARAM);
    }
    FILE *f = fopen(path, "wb");
    if (!f) {
        free(path);
        return NATIVE_ERROR(ERR_RECORD);
    }
    fclose(f);
    pthread_mutex_lock(&e->m);
    free(e->path);
    e->path = path;
    e->recording = 1;
    e->paused = 0;
    e->resumed = 0;
    e->first_us = e->last_us = -1;
    e->paused_us = 0;
    e->frames = 0;
    e->second_start_us = -1;
    e->second_frames = 0;
    e->fps = 0;
    e->audio_samples = e->mix_samples = 0;
    if (!e->texture) {
        e->texture = ++g_textures;
    }
    jint texture = e->texture;
    pthread_mutex_unlock(&e->m);
    /* The encoder's input texture is ready: the Java side mirrors the screen into it. */
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID prepared = (*env)->GetMethodID(env, cls, "onTexturePrepared", "(I)V");
    (*env)->DeleteLocalRef(env, cls);
    if (prepared) {
        (*env)->CallVoidMethod(env, thiz, prepared, texture);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    return 0;
}

/* Takes one frame; returns how many frames are in the recording, or a packed error. */
JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_videoTextureEncodeAndTransmit(JNIEnv *env, jobject thiz, jint texture, jlong time_us, jfloatArray matrix) {
    (void) texture;
    (void) matrix;
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e) {
        return NATIVE_ERROR(ERR_RECORD);
    }
    pthread_mutex_lock(&e->m);
    if (!e->recording) {
        pthread_mutex_unlock(&e->m);
        return NATIVE_ERROR(ERR_RECORD);
    }
    if (!e->paused) {
        if (e->first_us < 0) {
            e->first_us = e->last_us = time_us;
        }
        if (e->resumed) {
            e->paused_us += time_us - e->last_us;
            e->resumed = 0;
        }
        if (time_us > e->last_us) {
            e->last_us = time_us;
        }
        e->frames++;
        if (e->second_start_us < 0 || time_us - e->second_start_us >= 1000000) {
            if (e->second_start_us >= 0) {
                e->fps = e->second_frames;
            }
            e->second_start_us = time_us;
            e->second_frames = 0;
        }
        e->second_frames++;
    }
    jint r = (jint) e->frames;
    pthread_mutex_unlock(&e->m);
    return r;
}

JNIEXPORT void JNICALL Java_com_welnelin_screen_Recorder_setMixAudioFactor(JNIEnv *env, jobject thiz, jdouble factor) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (e) {
        e->mix_factor = factor;
    }
}

JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_audioEncodeAndTransmit(JNIEnv *env, jobject thiz, jshortArray buffer, jint length) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e || !buffer || length < 0 || length > (*env)->GetArrayLength(env, buffer)) {
        return NATIVE_ERROR(ERR_INVALID_PARAM);
    }
    if (!e->recording || e->paused) {
        return 0;
    }
    e->audio_samples += length;
    return length;
}

JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_audioMixEncodeAndTransmit(JNIEnv *env, jobject thiz, jshortArray buffer, jint length, jint delay, jfloat gain, jint volume, jint effect_volume) {
    (void) delay;
    (void) gain;
    (void) volume;
    (void) effect_volume;
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e || !buffer || length < 0 || length > (*env)->GetArrayLength(env, buffer)) {
        return NATIVE_ERROR(ERR_INVALID_PARAM);
    }
    if (!e->recording || e->paused || !e->mix_audio) {
        return 0;
    }
    e->mix_samples += length;
    return length;
}

JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_pauseStreamTransmission(JNIEnv *env, jobject thiz, jobject audio) {
    (void) audio;
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e || !e->recording) {
        return NATIVE_ERROR(ERR_RECORD);
    }
    pthread_mutex_lock(&e->m);
    e->paused = 1;
    pthread_mutex_unlock(&e->m);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_continueStreamTransmission(JNIEnv *env, jobject thiz, jobject audio) {
    (void) audio;
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e || !e->recording) {
        return NATIVE_ERROR(ERR_RECORD);
    }
    pthread_mutex_lock(&e->m);
    e->paused = 0;
    e->resumed = e->first_us >= 0;
    pthread_mutex_unlock(&e->m);
    return 0;
}

/* Closes the recording; with discard set the file is removed. Returns 0, or a packed error. */
JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_stopStreamTransmission(JNIEnv *env, jobject thiz, jobject audio, jboolean discard) {
    (void) audio;
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e) {
        return NATIVE_ERROR(ERR_RECORD);
    }
    pthread_mutex_lock(&e->m);
    int was = e->recording;
    e->recording = 0;
    e->paused = 0;
    if (was && discard && e->path) {
        remove(e->path);
    }
    pthread_mutex_unlock(&e->m);
    return was ? 0 : NATIVE_ERROR(ERR_RECORD);
}

JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_getRecordPushTime(JNIEnv *env, jobject thiz) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e) {
        return 0;
    }
    pthread_mutex_lock(&e->m);
    int r = pushed_ms(e);
    pthread_mutex_unlock(&e->m);
    return r;
}

/* Local recordings are written as they are pushed. */
JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_getRecordUploadedTime(JNIEnv *env, jobject thiz) {
    return Java_com_welnelin_screen_Recorder_getRecordPushTime(env, thiz);
}

JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_getRecordFps(JNIEnv *env, jobject thiz) {
    ScreenEncoder *e = encoder_of(env, thiz);
    return e ? e->fps : 0;
}

JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_setAudioMute(JNIEnv *env, jobject thiz, jboolean mute) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e) {
        return -1;
    }
    e->muted = mute;
    return 0;
}

/* Overlays a bitmap on the next frames; the stand-in draws nothing. */
JNIEXPORT jint JNICALL Java_com_welnelin_screen_Recorder_updateOSD(JNIEnv *env, jobject thiz, jobject bitmap, jfloat start_x, jfloat start_y, jfloat end_x, jfloat end_y) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (!e || !bitmap || end_x <= start_x || end_y <= start_y) {
        return -1;
    }
    e->osd_updates++;
    return 0;
}

JNIEXPORT void JNICALL Java_com_welnelin_screen_Recorder_setMusicFilterType(JNIEnv *env, jobject thiz, jint type) {
    ScreenEncoder *e = encoder_of(env, thiz);
    if (e) {
        e->music_filter = type;
    }
}
