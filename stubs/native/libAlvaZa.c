/*
 * Stand-in for libAlvaZa, the engine's native library: the model store behind
 * com.alvaza.internal.editor.modal.M, the editor/player (EnhanceVideoEditor), the GL renderer
 * peers (SurfaceRenderer, ExSurfaceTexture), the recorder's player, preview and encoder
 * (com.alvaza.recorder.RecordMediaPlayer, RecorderPreviewUtil, Recorder) and the MP3 encoder
 * (com.alvaza.internal.recorder.LameUtil), and the class set-up of the image reader
 * (com.alvaza.base.ireader.ExImageReader.native_init).
 *
 * A plain stand-in that lets the Java code run; it draws, decodes and encodes no pictures.
 * - M keeps its numbered slots, byte blocks and long arrays per handle, and gives back what was set.
 * - The editor and the record player keep a play clock (android.os.SystemClock.uptimeMillis, so
 *   it follows Robolectric's clock) over the duration of their sources, and post the prepared,
 *   seek, playback, completion and export events their Java side handles.
 * - Media probing reads the container headers of MP4/MOV/M4A/3GP, WAV, MP3 and GIF files
 *   (duration, size, rotation, frame rate, audio format); audio waves are read from WAV PCM.
 * - Export and recording create the output file and report their progress and results; the
 *   file holds no encoded pictures; the export of a lone WAV source writes its PCM as a WAV, and
 *   a fast join its video sources one after another in one MP4 (join_sources).
 * - An M's audio analysis finds the onsets in its WAV file's PCM.
 * - LameUtil writes the PCM it is given into a WAV stream (no MP3 frames).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <errno.h>
#include <sys/stat.h>

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jclass g_clock_cls;
static jmethodID g_clock_uptime;

/* Error code in the packed form the Java side decodes: -(line << 16 | number). */
#define NATIVE_ERROR(no) (-(((__LINE__ & 0x7fff) << 16) | (no)))

/* ------------------------------------------------------------------------------------------ */
/* JNI helpers                                                                                 */

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Remembers the VM and the clock class; called from threads Java calls in on. */
static void remember_env(JNIEnv *env) {
    if (!g_vm) {
        (*env)->GetJavaVM(env, &g_vm);
    }
    if (!g_clock_cls) {
        jclass c = (*env)->FindClass(env, "android/os/SystemClock");
        if (c) {
            g_clock_uptime = (*env)->GetStaticMethodID(env, c, "uptimeMillis", "()J");
            g_clock_cls = (*env)->NewGlobalRef(env, c);
            (*env)->DeleteLocalRef(env, c);
        }
        /* Without the Android clock the monotonic clock is used. */
        (*env)->ExceptionClear(env);
    }
}

static jlong clock_now(JNIEnv *env) {
    if (g_clock_cls && g_clock_uptime) {
        jlong t = (*env)->CallStaticLongMethod(env, g_clock_cls, g_clock_uptime);
        if (!(*env)->ExceptionCheck(env)) {
            return t;
        }
        clear_exception(env);
    }
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (jlong) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static jlong get_long_field(JNIEnv *env, jobject obj, const char *name) {
    if (!obj) {
        return 0;
    }
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "J");
    (*env)->DeleteLocalRef(env, c);
    if (!f) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetLongField(env, obj, f);
}

static void set_long_field(JNIEnv *env, jobject obj, const char *name, jlong value) {
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "J");
    (*env)->DeleteLocalRef(env, c);
    if (!f) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetLongField(env, obj, f, value);
}

static int call_int_method(JNIEnv *env, jobject obj, const char *name, int fallback) {
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, name, "()I");
    (*env)->DeleteLocalRef(env, c);
    if (!m) {
        (*env)->ExceptionClear(env);
        return fallback;
    }
    jint v = (*env)->CallIntMethod(env, obj, m);
    if ((*env)->ExceptionCheck(env)) {
        clear_exception(env);
        return fallback;
    }
    return v;
}

/* Copies a Java string into a malloc'ed C string (NULL for a null string). */
static char *dup_string(JNIEnv *env, jstring s) {
    if (!s) {
        return NULL;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) {
        return NULL;
    }
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* The Java object a native event goes to: a WeakReference and the class with postEventFromNative. */
typedef struct {
    jobject weak;
    jclass cls;
    jmethodID post;
} Peer;

static void peer_init(JNIEnv *env, Peer *p, const char *cls, jobject weak) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) {
        p->post = (*env)->GetStaticMethodID(env, c, "postEventFromNative",
                "(Ljava/lang/Object;IIILjava/lang/Object;)Ljava/lang/Object;");
        p->cls = (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    clear_exception(env);
    p->weak = weak ? (*env)->NewGlobalRef(env, weak) : NULL;
}

static void peer_free(JNIEnv *env, Peer *p) {
    if (p->weak) {
        (*env)->DeleteGlobalRef(env, p->weak);
    }
    if (p->cls) {
        (*env)->DeleteGlobalRef(env, p->cls);
    }
    memset(p, 0, sizeof(*p));
}

static jobject peer_post(JNIEnv *env, Peer *p, int what, int arg1, int arg2, jobject obj) {
    if (!p->cls || !p->post || !p->weak) {
        return NULL;
    }
    jobject r = (*env)->CallStaticObjectMethod(env, p->cls, p->post, p->weak, what, arg1, arg2, obj);
    if ((*env)->ExceptionCheck(env)) {
        clear_exception(env);
        return NULL;
    }
    return r;
}

static int file_exists(const char *path) {
    struct stat st;
    return path && stat(path, &st) == 0;
}

/* Creates (or truncates) the output file an encoder writes to. */
static int create_output(const char *path) {
    if (!path || !*path) {
        return -1;
    }
    FILE *f = fopen(path, "wb");
    if (!f) {
        return -1;
    }
    fclose(f);
    return 0;
}

/* ------------------------------------------------------------------------------------------ */
/* Media probing                                                                               */

typedef struct {
    int duration;           /* ms, -1 when unknown */
    int width, height;      /* coded size */
    int rotation;
    int fps;
    int video_bitrate;
    int has_video;
    int sample_rate, channels, bits, audio_bitrate;
    int has_audio;
    int all_key_frames;     /* 1 all, 0 not, -1 unknown */
    long data_offset;       /* WAV: PCM start */
    long data_size;         /* WAV: PCM bytes */
} MediaInfo;

static uint32_t be32(const unsigned char *b) {
    return ((uint32_t) b[0] << 24) | ((uint32_t) b[1] << 16) | ((uint32_t) b[2] << 8) | b[3];
}

static uint16_t be16(const unsigned char *b) {
    return (uint16_t) ((b[0] << 8) | b[1]);
}

static uint32_t le32(const unsigned char *b) {
    return ((uint32_t) b[3] << 24) | ((uint32_t) b[2] << 16) | ((uint32_t) b[1] << 8) | b[0];
}

static uint16_t le16(const unsigned char *b) {
    return (uint16_t) ((b[1] << 8) | b[0]);
}

static uint64_t be64(const unsigned char *b) {
    return ((uint64_t) be32(b) << 32) | be32(b + 4);
}

/* One track of an ISO media file while its boxes are read. */
typedef struct {
    uint32_t handler;
    uint32_t timescale;
    uint64_t duration;
    int width, height, rotation;
    int channels, sample_rate;
    uint64_t samples;
    uint64_t bytes;
    int64_t sync_samples;   /* -1: no stss box, every sample is a sync sample */
} Track;

static void mp4_boxes(FILE *f, long start, long end, Track *t, MediaInfo *mi, uint32_t *movie_scale,
                      uint64_t *movie_duration);

static void mp4_track_done(Track *t, MediaInfo *mi) {
    double seconds = t->timescale ? (double) t->duration / t->timescale : 0;
    if (t->handler == 0x76696465u) { /* vide */
        if (!mi->has_video) {
            mi->has_video = 1;
            mi->width = t->width;
            mi->height = t->height;
            mi->rotation = t->rotation;
            if (seconds > 0) {
                mi->fps = (int) (t->samples / seconds + 0.5);
                mi->video_bitrate = (int) (t->bytes * 8 / seconds);
            }
            if (t->samples > 0) {
                mi->all_key_frames = (t->sync_samples < 0 || (uint64_t) t->sync_samples >= t->samples) ? 1 : 0;
            }
        }
    } else if (t->handler == 0x736f756eu) { /* soun */
        if (!mi->has_audio) {
            mi->has_audio = 1;
            mi->channels = t->channels;
            mi->sample_rate = t->sample_rate;
            mi->bits = 16;
            if (seconds > 0) {
                mi->audio_bitrate = (int) (t->bytes * 8 / seconds);
            }
        }
    }
    if (seconds > 0 && (int) (seconds * 1000) > mi->duration) {
        mi->duration = (int) (seconds * 1000);
    }
}

static void mp4_boxes(FILE *f, long start, long end, Track *t, MediaInfo *mi, uint32_t *movie_scale,
                      uint64_t *movie_duration) {
    unsigned char h[16], b[96];
    long pos = start;
    while (pos + 8 <= end) {
        if (fseek(f, pos, SEEK_SET) != 0 || fread(h, 1, 8, f) != 8) {
            return;
        }
        uint64_t size = be32(h);
        uint32_t type = be32(h + 4);
        long header = 8;
        if (size == 1) {
            if (fread(h + 8, 1, 8, f) != 8) {
                return;
            }
            size = be64(h + 8);
            header = 16;
        } else if (size == 0) {
            size = (uint64_t) (end - pos);
        }
        if (size < (uint64_t) header || pos + (long) size > end) {
            return;
        }
        long body = pos + header, body_end = pos + (long) size;
        size_t n = (size_t) (body_end - body) < sizeof(b) ? (size_t) (body_end - body) : sizeof(b);
        switch (type) {
            case 0x6d6f6f76u: /* moov */
            case 0x6d646961u: /* mdia */
            case 0x6d696e66u: /* minf */
            case 0x7374626cu: /* stbl */
                mp4_boxes(f, body, body_end, t, mi, movie_scale, movie_duration);
                break;
            case 0x7472616bu: { /* trak */
                Track track;
                memset(&track, 0, sizeof(track));
                track.sync_samples = -1;
                mp4_boxes(f, body, body_end, &track, mi, movie_scale, movie_duration);
                mp4_track_done(&track, mi);
                break;
            }
            case 0x6d766864u: /* mvhd */
                if (fread(b, 1, n, f) == n && n >= 32) {
                    if (b[0] == 1) {
                        *movie_scale = be32(b + 20);
                        *movie_duration = be64(b + 24);
                    } else {
                        *movie_scale = be32(b + 12);
                        *movie_duration = be32(b + 16);
                    }
                }
                break;
            case 0x746b6864u: /* tkhd */
                if (t && fread(b, 1, n, f) == n && n >= 84) {
                    int off = b[0] == 1 ? 52 : 40; /* matrix */
                    int32_t a = (int32_t) be32(b + off), bb = (int32_t) be32(b + off + 4);
                    if (a == 0 && bb > 0) {
                        t->rotation = 90;
                    } else if (a < 0 && bb == 0) {
                        t->rotation = 180;
                    } else if (a == 0 && bb < 0) {
                        t->rotation = 270;
                    }
                    int woff = b[0] == 1 ? 88 : 76; /* width, height */
                    if ((size_t) woff + 8 <= n) {
                        t->width = (int) (be32(b + woff) >> 16);
                        t->height = (int) (be32(b + woff + 4) >> 16);
                    }
                }
                break;
            case 0x6d646864u: /* mdhd */
                if (t && fread(b, 1, n, f) == n && n >= 24) {
                    if (b[0] == 1) {
                        t->timescale = be32(b + 20);
                        t->duration = be64(b + 24);
                    } else {
                        t->timescale = be32(b + 12);
                        t->duration = be32(b + 16);
                    }
                }
                break;
            case 0x68646c72u: /* hdlr */
                if (t && fread(b, 1, n, f) == n && n >= 12) {
                    t->handler = be32(b + 8);
                }
                break;
            case 0x73747364u: /* stsd: first sample entry */
                if (t && fread(b, 1, n, f) == n && n >= 16) {
                    const unsigned char *e = b + 8; /* version/flags, count */
                    size_t left = n - 8;
                    if (t->handler == 0x736f756eu && left >= 8 + 28) {
                        t->channels = be16(e + 8 + 16);
                        t->sample_rate = (int) (be32(e + 8 + 24) >> 16);
                    } else if (t->handler == 0x76696465u && left >= 8 + 28) {
                        if (!t->width) {
                            t->width = be16(e + 8 + 24);
                            t->height = be16(e + 8 + 26);
                        }
                    }
                }
                break;
            case 0x7374737au: /* stsz */
                if (t && fread(b, 1, 12, f) == 12) {
                    uint32_t uniform = be32(b + 4), count = be32(b + 8);
                    t->samples = count;
                    if (uniform) {
                        t->bytes = (uint64_t) uniform * count;
                    } else {
                        unsigned char s[4096];
                        uint64_t left = count, total = 0;
                        while (left > 0) {
                            size_t want = left > 1024 ? 1024 : (size_t) left;
                            if (fread(s, 4, want, f) != want) {
                                break;
                            }
                            for (size_t i = 0; i < want; i++) {
                                total += be32(s + i * 4);
                            }
                            left -= want;
                        }
                        t->bytes = total;
                    }
                }
                break;
            case 0x73747373u: /* stss */
                if (t && fread(b, 1, 8, f) == 8) {
                    t->sync_samples = be32(b + 4);
                }
                break;
            default:
                break;
        }
        pos = body_end;
    }
}

static int probe_mp4(FILE *f, long file_size, MediaInfo *mi) {
    uint32_t scale = 0;
    uint64_t duration = 0;
    mp4_boxes(f, 0, file_size, NULL, mi, &scale, &duration);
    if (scale && duration && mi->duration < 0) {
        mi->duration = (int) (duration * 1000 / scale);
    }
    return (mi->has_video || mi->has_audio || mi->duration >= 0) ? 0 : -1;
}

static int probe_wav(FILE *f, long file_size, MediaInfo *mi) {
    unsigned char h[24];
    long pos = 12;
    int have_fmt = 0;
    while (pos + 8 <= file_size) {
        if (fseek(f, pos, SEEK_SET) != 0 || fread(h, 1, 8, f) != 8) {
            break;
        }
        uint32_t size = le32(h + 4);
        if (!memcmp(h, "fmt ", 4) && size >= 16 && fread(h + 8, 1, 16, f) == 16) {
            mi->channels = le16(h + 10);
            mi->sample_rate = (int) le32(h + 12);
            mi->audio_bitrate = (int) le32(h + 16) * 8;
            mi->bits = le16(h + 22);
            have_fmt = 1;
        } else if (!memcmp(h, "data", 4)) {
            long avail = file_size - (pos + 8);
            mi->data_offset = pos + 8;
            /* A streamed header leaves the size open; the file length tells it then. */
            mi->data_size = (size == 0xffffffffu || (long) size > avail) ? avail : (long) size;
            break;
        }
        pos += 8 + (long) size + (size & 1);
    }
    if (!have_fmt || mi->data_offset == 0 || mi->channels <= 0 || mi->sample_rate <= 0 || mi->bits <= 0) {
        return -1;
    }
    mi->has_audio = 1;
    long frame = (long) mi->channels * (mi->bits / 8);
    mi->duration = frame > 0 ? (int) ((mi->data_size / frame) * 1000 / mi->sample_rate) : 0;
    return 0;
}

static int probe_mp3(FILE *f, long file_size, MediaInfo *mi) {
    static const int rates[3][3] = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};
    static const int br_v1_l3[16] = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    static const int br_v2_l3[16] = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    unsigned char h[10], buf[4096];
    long pos = 0;
    if (fseek(f, 0, SEEK_SET) == 0 && fread(h, 1, 10, f) == 10 && !memcmp(h, "ID3", 3)) {
        pos = 10 + (((long) (h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f));
    }
    if (fseek(f, pos, SEEK_SET) != 0) {
        return -1;
    }
    size_t n = fread(buf, 1, sizeof(buf), f);
    for (size_t i = 0; i + 4 <= n; i++) {
        if (buf[i] != 0xff || (buf[i + 1] & 0xe0) != 0xe0) {
            continue;
        }
        int version = (buf[i + 1] >> 3) & 3;   /* 3: MPEG1, 2: MPEG2, 0: MPEG2.5 */
        int layer = (buf[i + 1] >> 1) & 3;     /* 1: layer III */
        int bidx = buf[i + 2] >> 4, sidx = (buf[i + 2] >> 2) & 3;
        if (version == 1 || layer != 1 || bidx == 0 || bidx == 15 || sidx == 3) {
            continue;
        }
        int vrow = version == 3 ? 0 : (version == 2 ? 1 : 2);
        int kbps = version == 3 ? br_v1_l3[bidx] : br_v2_l3[bidx];
        int rate = rates[vrow][sidx];
        int mono = ((buf[i + 3] >> 6) & 3) == 3;
        int spf = version == 3 ? 1152 : 576;
        mi->has_audio = 1;
        mi->sample_rate = rate;
        mi->channels = mono ? 1 : 2;
        mi->bits = 16;
        mi->audio_bitrate = kbps * 1000;
        /* A Xing/Info header gives the frame count of a VBR file. */
        int side = version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);
        size_t x = i + 4 + side;
        if (x + 12 <= n && (!memcmp(buf + x, "Xing", 4) || !memcmp(buf + x, "Info", 4)) && (buf[x + 7] & 1)) {
            uint32_t frames = be32(buf + x + 8);
            mi->duration = (int) ((uint64_t) frames * spf * 1000 / rate);
            if (mi->duration > 0) {
                mi->audio_bitrate = (int) ((file_size - pos - (long) i) * 8 * 1000 / mi->duration);
            }
        } else {
            mi->duration = (int) ((uint64_t) (file_size - pos - (long) i) * 8 / kbps);
        }
        return 0;
    }
    return -1;
}

static int gif_skip_blocks(FILE *f) {
    int len;
    while ((len = fgetc(f)) > 0) {
        if (fseek(f, len, SEEK_CUR) != 0) {
            return -1;
        }
    }
    return len == 0 ? 0 : -1;
}

static int probe_gif(FILE *f, MediaInfo *mi) {
    unsigned char h[13];
    if (fseek(f, 0, SEEK_SET) != 0 || fread(h, 1, 13, f) != 13) {
        return -1;
    }
    mi->width = le16(h + 6);
    mi->height = le16(h + 8);
    mi->has_video = 1;
    if (h[10] & 0x80) {
        fseek(f, 3L << ((h[10] & 7) + 1), SEEK_CUR);
    }
    int frames = 0, delay = 0, c;
    while ((c = fgetc(f)) != EOF && c != 0x3b) {
        if (c == 0x21) {
            int label = fgetc(f);
            if (label == 0xf9) {
                unsigned char g[6];
                if (fread(g, 1, 6, f) != 6) {
                    break;
                }
                delay += le16(g + 2) * 10;
                if (gif_skip_blocks(f) < 0) {
                    break;
                }
            } else if (gif_skip_blocks(f) < 0) {
                break;
            }
        } else if (c == 0x2c) {
            unsigned char d[9];
            if (fread(d, 1, 9, f) != 9) {
                break;
            }
            if (d[8] & 0x80) {
                fseek(f, 3L << ((d[8] & 7) + 1), SEEK_CUR);
            }
            fgetc(f); /* LZW code size */
            if (gif_skip_blocks(f) < 0) {
                break;
            }
            frames++;
        } else {
            break;
        }
    }
    /* A still picture has no duration. */
    mi->duration = frames > 1 ? delay : 0;
    if (frames > 1 && delay > 0) {
        mi->fps = (int) ((long) frames * 1000 / delay);
    }
    return 0;
}

static int probe_media(const char *path, MediaInfo *mi) {
    memset(mi, 0, sizeof(*mi));
    mi->duration = -1;
    mi->all_key_frames = -1;
    if (!path) {
        return -1;
    }
    if (!strncmp(path, "file://", 7)) {
        path += 7;
    }
    FILE *f = fopen(path, "rb");
    if (!f) {
        return -1;
    }
    unsigned char h[12];
    int ret = -1;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    if (size >= 12 && fread(h, 1, 12, f) == 12) {
        if (!memcmp(h + 4, "ftyp", 4) || !memcmp(h + 4, "moov", 4) || !memcmp(h + 4, "mdat", 4)
            || !memcmp(h + 4, "wide", 4) || !memcmp(h + 4, "free", 4)) {
            ret = probe_mp4(f, size, mi);
        } else if (!memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
            ret = probe_wav(f, size, mi);
        } else if (!memcmp(h, "GIF8", 4)) {
            ret = probe_gif(f, mi);
        } else {
            ret = probe_mp3(f, size, mi);
        }
    }
    fclose(f);
    if (ret == 0 && mi->duration < 0) {
        mi->duration = 0;
    }
    return ret;
}

/* ------------------------------------------------------------------------------------------ */
/* com.alvaza.internal.editor.modal.M: numbered slots, byte blocks and long arrays per handle */

typedef struct {
    int key;
    jlong value;
} Slot;

typedef struct {
    int key;
    jbyte *data;
    int len;
} Blob;

typedef struct {
    int key;
    jlong *v;
    int n, cap;
} LongArray;

typedef struct {
    Slot *slots;
    int nslots, capslots;
    Blob *blobs;
    int nblobs, capblobs;
    LongArray *arrays;
    int narrays, caparrays;
} MStore;

/* Slot 4096 takes a request for an audio analysis (a Parcel of the energy threshold); reading it
   back gives the onsets found in the M's file (m_onsets). */
#define M_ANALYSIS_REQUEST 4096

static void *grow(void *p, int *cap, int need, size_t item) {
    if (need <= *cap) {
        return p;
    }
    int c = *cap ? *cap * 2 : 8;
    while (c < need) {
        c *= 2;
    }
    void *q = realloc(p, (size_t) c * item);
    if (!q) {
        return NULL;
    }
    memset((char *) q + (size_t) *cap * item, 0, (size_t) (c - *cap) * item);
    *cap = c;
    return q;
}

static Slot *m_slot(MStore *s, int key, int create) {
    for (int i = 0; i < s->nslots; i++) {
        if (s->slots[i].key == key) {
            return &s->slots[i];
        }
    }
    if (!create) {
        return NULL;
    }
    Slot *p = grow(s->slots, &s->capslots, s->nslots + 1, sizeof(Slot));
    if (!p) {
        return NULL;
    }
    s->slots = p;
    Slot *r = &s->slots[s->nslots++];
    r->key = key;
    r->value = 0;
    return r;
}

static Blob *m_blob(MStore *s, int key, int create) {
    for (int i = 0; i < s->nblobs; i++) {
        if (s->blobs[i].key == key) {
            return &s->blobs[i];
        }
    }
    if (!create) {
        return NULL;
    }
    Blob *p = grow(s->blobs, &s->capblobs, s->nblobs + 1, sizeof(Blob));
    if (!p) {
        return NULL;
    }
    s->blobs = p;
    Blob *r = &s->blobs[s->nblobs++];
    r->key = key;
    r->data = NULL;
    r->len = -1;
    return r;
}

static LongArray *m_array(MStore *s, int key, int create) {
    for (int i = 0; i < s->narrays; i++) {
        if (s->arrays[i].key == key) {
            return &s->arrays[i];
        }
    }
    if (!create) {
        return NULL;
    }
    LongArray *p = grow(s->arrays, &s->caparrays, s->narrays + 1, sizeof(LongArray));
    if (!p) {
        return NULL;
    }
    s->arrays = p;
    LongArray *r = &s->arrays[s->narrays++];
    memset(r, 0, sizeof(*r));
    r->key = key;
    return r;
}

static void m_clear(MStore *s) {
    for (int i = 0; i < s->nblobs; i++) {
        free(s->blobs[i].data);
    }
    for (int i = 0; i < s->narrays; i++) {
        free(s->arrays[i].v);
    }
    free(s->slots);
    free(s->blobs);
    free(s->arrays);
    memset(s, 0, sizeof(*s));
}

static void m_copy(MStore *dst, const MStore *src) {
    for (int i = 0; i < src->nslots; i++) {
        Slot *d = m_slot(dst, src->slots[i].key, 1);
        if (d) {
            d->value = src->slots[i].value;
        }
    }
    for (int i = 0; i < src->nblobs; i++) {
        Blob *d = m_blob(dst, src->blobs[i].key, 1);
        if (d && src->blobs[i].len >= 0) {
            d->data = malloc(src->blobs[i].len ? (size_t) src->blobs[i].len : 1);
            if (d->data) {
                memcpy(d->data, src->blobs[i].data, (size_t) src->blobs[i].len);
                d->len = src->blobs[i].len;
            }
        }
    }
    for (int i = 0; i < src->narrays; i++) {
        LongArray *d = m_array(dst, src->arrays[i].key, 1);
        if (d && src->arrays[i].n > 0) {
            d->v = malloc(sizeof(jlong) * (size_t) src->arrays[i].n);
            if (d->v) {
                memcpy(d->v, src->arrays[i].v, sizeof(jlong) * (size_t) src->arrays[i].n);
                d->n = d->cap = src->arrays[i].n;
            }
        }
    }
}

static jfieldID g_m_handle;

static MStore *m_of(JNIEnv *env, jobject thiz) {
    if (!thiz) {
        return NULL;
    }
    if (g_m_handle) {
        return (MStore *) (intptr_t) (*env)->GetLongField(env, thiz, g_m_handle);
    }
    return (MStore *) (intptr_t) get_long_field(env, thiz, "m_lNativeHandle");
}

static void m_attach(JNIEnv *env, jobject thiz, MStore *s) {
    if (g_m_handle) {
        (*env)->SetLongField(env, thiz, g_m_handle, (jlong) (intptr_t) s);
    } else {
        set_long_field(env, thiz, "m_lNativeHandle", (jlong) (intptr_t) s);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_modal_M_native_1init(JNIEnv *env, jclass cls) {
    remember_env(env);
    g_m_handle = (*env)->GetFieldID(env, cls, "m_lNativeHandle", "J");
    clear_exception(env);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_modal_M_native_1setup_1t(JNIEnv *env, jobject thiz, jint type) {
    MStore *s = calloc(1, sizeof(MStore));
    if (!s) {
        return;
    }
    Slot *t = m_slot(s, 0, 1);
    if (t) {
        t->value = type;
    }
    m_attach(env, thiz, s);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_modal_M_native_1setup(JNIEnv *env, jobject thiz, jobject input) {
    MStore *s = calloc(1, sizeof(MStore));
    if (!s) {
        return;
    }
    pthread_mutex_lock(&g_lock);
    MStore *src = m_of(env, input);
    if (src) {
        m_copy(s, src);
    }
    pthread_mutex_unlock(&g_lock);
    m_attach(env, thiz, s);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_modal_M_native_1finalize(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    if (s) {
        m_attach(env, thiz, NULL);
        m_clear(s);
        free(s);
    }
    pthread_mutex_unlock(&g_lock);
}

/* Clears the store; the type and hash slots stay. */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_modal_M_native_1reset(JNIEnv *env, jobject thiz, jint keep) {
    (void) keep;
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    jint r = 0;
    if (s) {
        Slot *t = m_slot(s, 0, 0), *h = m_slot(s, 1, 0);
        jlong type = t ? t->value : 0, hash = h ? h->value : 0;
        m_clear(s);
        if ((t = m_slot(s, 0, 1))) {
            t->value = type;
        }
        if ((h = m_slot(s, 1, 1))) {
            h->value = hash;
        }
        r = 1;
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_modal_M_native_1setData__IJ(JNIEnv *env, jobject thiz, jint index, jlong data) {
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    Slot *slot = s ? m_slot(s, index, 1) : NULL;
    if (slot) {
        slot->value = data;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_modal_M_native_1setData__II(JNIEnv *env, jobject thiz, jint index, jint data) {
    Java_com_alvaza_internal_editor_modal_M_native_1setData__IJ(env, thiz, index, (jlong) data);
}

/* Returns the stored length (0 for null), or -1 without a handle. */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_modal_M_native_1setData__I_3B(JNIEnv *env, jobject thiz, jint index, jbyteArray data) {
    jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *copy = NULL;
    if (data) {
        copy = malloc(len ? (size_t) len : 1);
        if (!copy) {
            return -1;
        }
        (*env)->GetByteArrayRegion(env, data, 0, len, copy);
    }
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    Blob *b = s ? m_blob(s, index, 1) : NULL;
    jint r = -1;
    if (b) {
        free(b->data);
        b->data = copy;
        b->len = data ? len : -1;
        copy = NULL;
        r = data ? len : 0;
    }
    pthread_mutex_unlock(&g_lock);
    free(copy);
    return r;
}

/* The file of an M (its getMediaPath), malloc'ed, or NULL. */
static char *m_path(JNIEnv *env, jobject m) {
    jclass c = (*env)->GetObjectClass(env, m);
    jmethodID get = (*env)->GetMethodID(env, c, "getMediaPath", "()Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, c);
    jstring s = get ? (jstring) (*env)->CallObjectMethod(env, m, get) : NULL;
    clear_exception(env);
    char *p = dup_string(env, s);
    if (s) {
        (*env)->DeleteLocalRef(env, s);
    }
    return p;
}

/* The mean square of each 10 ms of a WAV file's PCM, all channels; their number in *n. NULL for other files. */
static double *wav_energies(const char *path, int *n) {
    MediaInfo mi;
    if (!path || probe_media(path, &mi) < 0 || mi.data_offset == 0 || (mi.bits != 8 && mi.bits != 16) || mi.channels > 16) {
        return NULL;
    }
    int bytes = mi.bits / 8, ch = mi.channels, window = mi.sample_rate < 100 ? 1 : mi.sample_rate / 100;
    *n = (int) (mi.data_size / (bytes * ch) / window);
    FILE *f = fopen(!strncmp(path, "file://", 7) ? path + 7 : path, "rb");
    double *e = f && *n > 0 ? calloc((size_t) *n, sizeof(double)) : NULL;
    unsigned char frame[64];
    if (e && fseek(f, mi.data_offset, SEEK_SET) == 0) {
        for (long k = 0; k < (long) *n * window && fread(frame, (size_t) (bytes * ch), 1, f) == 1; k++) {
            for (int c = 0; c < ch; c++) {
                double v = bytes == 2 ? (int16_t) le16(frame + 2 * c) : ((int) frame[c] - 128) * 256;
                e[k / window] += v * v / window / ch;
            }
        }
    }
    if (f) {
        fclose(f);
    }
    return e;
}

/*
 * The reply to an analysis request: the onsets of the M's WAV file, each 10 ms louder than the one
 * before and than (1 + threshold) times the mean of the second around it, at least 100 ms apart, as
 * a Parcel of their count and their times in seconds. No reply for other files.
 */
static jbyteArray m_onsets(JNIEnv *env, jobject thiz, jbyteArray request) {
    char *path = m_path(env, thiz);
    int n = 0, count = 0, last = -10;
    double *e = request ? wav_energies(path, &n) : NULL;
    free(path);
    jclass pc = e ? (*env)->FindClass(env, "android/os/Parcel") : NULL;
    jbyteArray r = NULL;
    if (pc) {
        jmethodID obtain = (*env)->GetStaticMethodID(env, pc, "obtain", "()Landroid/os/Parcel;");
        jmethodID unmarshall = (*env)->GetMethodID(env, pc, "unmarshall", "([BII)V");
        jmethodID position = (*env)->GetMethodID(env, pc, "setDataPosition", "(I)V");
        jmethodID read_float = (*env)->GetMethodID(env, pc, "readFloat", "()F");
        jmethodID write_int = (*env)->GetMethodID(env, pc, "writeInt", "(I)V");
        jmethodID write_float = (*env)->GetMethodID(env, pc, "writeFloat", "(F)V");
        jmethodID marshall = (*env)->GetMethodID(env, pc, "marshall", "()[B");
        jmethodID recycle = (*env)->GetMethodID(env, pc, "recycle", "()V");
        jobject in = obtain ? (*env)->CallStaticObjectMethod(env, pc, obtain) : NULL;
        jobject out = in ? (*env)->CallStaticObjectMethod(env, pc, obtain) : NULL;
        if (out && unmarshall && position && read_float && write_int && write_float && marshall && recycle) {
            (*env)->CallVoidMethod(env, in, unmarshall, request, 0, (*env)->GetArrayLength(env, request));
            (*env)->CallVoidMethod(env, in, position, 0);
            double k = 1 + (*env)->CallFloatMethod(env, in, read_float);
            int *at = malloc(sizeof(int) * (size_t) n);
            for (int i = 1; at && i < n; i++) {
                int from = i < 50 ? 0 : i - 50, to = i + 50 > n ? n : i + 50;
                double mean = 0;
                for (int j = from; j < to; j++) {
                    mean += e[j] / (to - from);
                }
                if (e[i] > e[i - 1] && e[i] > k * mean && i - last >= 10) {
                    at[count++] = last = i;
                }
            }
            (*env)->CallVoidMethod(env, out, write_int, count);
            for (int i = 0; i < count; i++) {
                (*env)->CallVoidMethod(env, out, write_float, at[i] / 100.0f);
            }
            free(at);
            r = (jbyteArray) (*env)->CallObjectMethod(env, out, marshall);
            (*env)->CallVoidMethod(env, in, recycle);
            (*env)->CallVoidMethod(env, out, recycle);
        }
        clear_exception(env);
        (*env)->DeleteLocalRef(env, pc);
    }
    free(e);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_alvaza_internal_editor_modal_M_native_1getByteArray(JNIEnv *env, jobject thiz, jint index) {
    jbyte *copy = NULL;
    int len = -1;
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    Blob *b = s ? m_blob(s, index, 0) : NULL;
    if (b && b->len >= 0) {
        copy = malloc(b->len ? (size_t) b->len : 1);
        if (copy) {
            memcpy(copy, b->data, (size_t) b->len);
            len = b->len;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (len < 0) {
        return NULL;
    }
    jbyteArray r = (*env)->NewByteArray(env, len);
    if (r) {
        (*env)->SetByteArrayRegion(env, r, 0, len, copy);
    }
    free(copy);
    return index == M_ANALYSIS_REQUEST ? m_onsets(env, thiz, r) : r;
}

/* A position below 0 appends; one past the end grows the array with zeros. */
JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_modal_M_native_1setArrayData(JNIEnv *env, jobject thiz, jint index, jint pos, jlong data) {
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    LongArray *a = s ? m_array(s, index, 1) : NULL;
    if (a) {
        if (pos < 0) {
            pos = a->n;
        }
        if (pos >= a->n) {
            jlong *v = grow(a->v, &a->cap, pos + 1, sizeof(jlong));
            if (v) {
                a->v = v;
                a->n = pos + 1;
            }
        }
        if (pos < a->n) {
            a->v[pos] = data;
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jlong JNICALL Java_com_alvaza_internal_editor_modal_M_native_1getArrayData(JNIEnv *env, jobject thiz, jint index, jint pos) {
    jlong r = -1;
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    LongArray *a = s ? m_array(s, index, 0) : NULL;
    if (a && pos >= 0 && pos < a->n) {
        r = a->v[pos];
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

/* Empties the array; returns how many values it held. */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_modal_M_native_1removeArrayData(JNIEnv *env, jobject thiz, jint index) {
    jint r = -1;
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    if (s) {
        LongArray *a = m_array(s, index, 0);
        r = a ? a->n : 0;
        if (a) {
            a->n = 0;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_modal_M_native_1getArrayDataSize(JNIEnv *env, jobject thiz, jint index) {
    jint r = 0;
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    LongArray *a = s ? m_array(s, index, 0) : NULL;
    if (a) {
        r = a->n;
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT jlong JNICALL Java_com_alvaza_internal_editor_modal_M_native_1getLong(JNIEnv *env, jobject thiz, jint index) {
    jlong r = 0;
    pthread_mutex_lock(&g_lock);
    MStore *s = m_of(env, thiz);
    Slot *slot = s ? m_slot(s, index, 0) : NULL;
    if (slot) {
        r = slot->value;
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_modal_M_native_1getInteger(JNIEnv *env, jobject thiz, jint index) {
    return (jint) Java_com_alvaza_internal_editor_modal_M_native_1getLong(env, thiz, index);
}

/* ------------------------------------------------------------------------------------------ */
/* Play clock shared by the editor and the record player                                       */

typedef struct {
    pthread_mutex_t m;
    pthread_cond_t cv;
    pthread_t thread;
    int thread_on, quit;
    Peer peer;
    int prepared, playing, repeat;
    jlong t0;               /* clock when playing last (re)started */
    int pos0;               /* position at t0 */
    int duration;           /* ms of output time */
    int range_start, range_end;
    int progress_what;      /* event for position reports, 0 for none */
    int completion_what;
    int repeat_info;        /* info posted as (200, repeat_info) on each loop, 0 for none */
    int last_reported;
} Player;

typedef struct {
    int what, arg1, arg2;
} Event;

static void player_init(Player *p, int progress_what, int completion_what, int repeat_info) {
    pthread_mutex_init(&p->m, NULL);
    pthread_cond_init(&p->cv, NULL);
    p->progress_what = progress_what;
    p->completion_what = completion_what;
    p->repeat_info = repeat_info;
    p->last_reported = -1;
}

static int player_end(Player *p) {
    int end = p->duration;
    if (p->range_end > 0 && p->range_end < end) {
        end = p->range_end;
    }
    return end < 0 ? 0 : end;
}

static int player_start_pos(Player *p) {
    int end = player_end(p);
    return p->range_start > 0 && p->range_start < end ? p->range_start : 0;
}

/* Advances the clock; called with p->m held. Fills at most two events to post. */
static int player_advance(Player *p, jlong now, Event *ev) {
    int count = 0;
    if (!p->playing) {
        return 0;
    }
    jlong elapsed = now - p->t0;
    if (elapsed < 0) {
        elapsed = 0;
    }
    int end = player_end(p), start = player_start_pos(p);
    jlong pos = p->pos0 + elapsed;
    if (pos >= end) {
        if (p->repeat && end > start) {
            pos = start + (pos - start) % (end - start);
            p->t0 = now;
            p->pos0 = (int) pos;
            if (p->repeat_info) {
                ev[count].what = 200;
                ev[count].arg1 = p->repeat_info;
                ev[count].arg2 = 0;
                count++;
            }
        } else {
            pos = end;
            p->playing = 0;
            p->pos0 = end;
            if (p->progress_what) {
                ev[count].what = p->progress_what;
                ev[count].arg1 = end;
                ev[count].arg2 = p->duration;
                count++;
            }
            ev[count].what = p->completion_what;
            ev[count].arg1 = 0;
            ev[count].arg2 = 0;
            count++;
            p->last_reported = end;
            return count;
        }
    }
    if (p->progress_what && (int) pos != p->last_reported) {
        ev[count].what = p->progress_what;
        ev[count].arg1 = (int) pos;
        ev[count].arg2 = p->duration;
        count++;
        p->last_reported = (int) pos;
    }
    return count;
}

static void *player_thread(void *arg) {
    Player *p = arg;
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "AlvaZaPlayClock", NULL};
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) != JNI_OK) {
        return NULL;
    }
    pthread_mutex_lock(&p->m);
    while (!p->quit) {
        if (!p->playing) {
            pthread_cond_wait(&p->cv, &p->m);
            continue;
        }
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        ts.tv_nsec += 40 * 1000000L;
        if (ts.tv_nsec >= 1000000000L) {
            ts.tv_sec++;
            ts.tv_nsec -= 1000000000L;
        }
        pthread_cond_timedwait(&p->cv, &p->m, &ts);
        if (p->quit) {
            break;
        }
        pthread_mutex_unlock(&p->m);
        jlong now = clock_now(env);
        pthread_mutex_lock(&p->m);
        Event ev[2];
        int n = player_advance(p, now, ev);
        pthread_mutex_unlock(&p->m);
        for (int i = 0; i < n; i++) {
            peer_post(env, &p->peer, ev[i].what, ev[i].arg1, ev[i].arg2, NULL);
        }
        pthread_mutex_lock(&p->m);
    }
    pthread_mutex_unlock(&p->m);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void player_wake(Player *p) {
    if (!p->thread_on && g_vm) {
        if (pthread_create(&p->thread, NULL, player_thread, p) == 0) {
            p->thread_on = 1;
        }
    }
    pthread_cond_broadcast(&p->cv);
}

static int player_position(JNIEnv *env, Player *p) {
    jlong now = clock_now(env);
    pthread_mutex_lock(&p->m);
    int pos = p->pos0;
    if (p->playing) {
        jlong v = p->pos0 + (now - p->t0 > 0 ? now - p->t0 : 0);
        int end = player_end(p), start = player_start_pos(p);
        if (v >= end) {
            v = (p->repeat && end > start) ? start + (v - start) % (end - start) : end;
        }
        pos = (int) v;
    }
    pthread_mutex_unlock(&p->m);
    return pos;
}

/* Playing until the clock passes the end of a play that does not repeat. */
static int player_is_playing(JNIEnv *env, Player *p) {
    jlong now = clock_now(env);
    pthread_mutex_lock(&p->m);
    int r = p->playing;
    if (r && !p->repeat && p->pos0 + (now - p->t0) >= player_end(p)) {
        r = 0;
    }
    pthread_mutex_unlock(&p->m);
    return r;
}

static void player_play(JNIEnv *env, Player *p) {
    jlong now = clock_now(env);
    pthread_mutex_lock(&p->m);
    if (p->prepared && !p->playing) {
        if (p->pos0 >= player_end(p) || p->pos0 < player_start_pos(p)) {
            p->pos0 = player_start_pos(p);
        }
        p->t0 = now;
        p->playing = 1;
        p->last_reported = -1;
        player_wake(p);
    }
    pthread_mutex_unlock(&p->m);
}

static void player_pause(JNIEnv *env, Player *p) {
    int pos = player_position(env, p);
    pthread_mutex_lock(&p->m);
    p->pos0 = pos;
    p->playing = 0;
    pthread_mutex_unlock(&p->m);
}

static void player_stop(Player *p) {
    pthread_mutex_lock(&p->m);
    p->playing = 0;
    p->pos0 = player_start_pos(p);
    pthread_mutex_unlock(&p->m);
}

static void player_seek(JNIEnv *env, Player *p, int msec) {
    jlong now = clock_now(env);
    pthread_mutex_lock(&p->m);
    int end = player_end(p);
    p->pos0 = msec < 0 ? 0 : (msec > end ? end : msec);
    p->t0 = now;
    p->last_reported = -1;
    pthread_mutex_unlock(&p->m);
}

/* Ends the clock thread; the Java peer is freed by the caller. */
static void player_destroy(JNIEnv *env, Player *p) {
    pthread_mutex_lock(&p->m);
    p->quit = 1;
    p->playing = 0;
    pthread_cond_broadcast(&p->cv);
    int on = p->thread_on;
    p->thread_on = 0;
    pthread_mutex_unlock(&p->m);
    if (on) {
        if (pthread_equal(pthread_self(), p->thread)) {
            pthread_detach(p->thread);
        } else {
            pthread_join(p->thread, NULL);
        }
    }
    peer_free(env, &p->peer);
    pthread_mutex_destroy(&p->m);
    pthread_cond_destroy(&p->cv);
}

/* ------------------------------------------------------------------------------------------ */
/* com.alvaza.internal.editor.EnhanceVideoEditor                                               */

typedef struct {
    Player player;
    jobject render_node;
    jobject renderer;
    jobject *sources;       /* global refs to M */
    char *audio;            /* 1 where the source is an audio track */
    int nsources, capsources, capaudio;
    int width, height, frame_rate;
    int video_params[25];
    int audio_params[7];
    int feature_flags;
    int export_mode;
    int snapshot;
    int filters;
    int exporting, export_progress;
    int start_seek;         /* 1 from the build until the player's first seek or start */
} Editor;

static int g_editor_debug;

static Editor *editor_of(JNIEnv *env, jobject thiz) {
    return (Editor *) (intptr_t) get_long_field(env, thiz, "m_lNativeContext");
}

static int editor_add(JNIEnv *env, Editor *e, jobject m, int audio) {
    if (!m) {
        return -1;
    }
    for (int i = 0; i < e->nsources; i++) {
        if ((*env)->IsSameObject(env, e->sources[i], m)) {
            return i;
        }
    }
    jobject *s = grow(e->sources, &e->capsources, e->nsources + 1, sizeof(jobject));
    if (!s) {
        return -1;
    }
    e->sources = s;
    char *a = grow(e->audio, &e->capaudio, e->nsources + 1, sizeof(char));
    if (!a) {
        return -1;
    }
    e->audio = a;
    e->sources[e->nsources] = (*env)->NewGlobalRef(env, m);
    e->audio[e->nsources] = (char) audio;
    return e->nsources++;
}

static void editor_remove(JNIEnv *env, Editor *e, jobject m) {
    for (int i = 0; i < e->nsources; i++) {
        if ((*env)->IsSameObject(env, e->sources[i], m)) {
            (*env)->DeleteGlobalRef(env, e->sources[i]);
            memmove(e->sources + i, e->sources + i + 1, sizeof(jobject) * (size_t) (e->nsources - i - 1));
            memmove(e->audio + i, e->audio + i + 1, (size_t) (e->nsources - i - 1));
            e->nsources--;
            return;
        }
    }
}

static void editor_clear(JNIEnv *env, Editor *e) {
    for (int i = 0; i < e->nsources; i++) {
        (*env)->DeleteGlobalRef(env, e->sources[i]);
    }
    e->nsources = 0;
}

/* The timeline ends where its last source ends: a source without a timeline end runs from its start. */
static int editor_duration(JNIEnv *env, Editor *e) {
    int duration = 0;
    for (int i = 0; i < e->nsources; i++) {
        jobject m = e->sources[i];
        int start = call_int_method(env, m, "getTimelineStart", 0);
        int end = call_int_method(env, m, "getTimelineEnd", 0);
        if (end <= start) {
            end = start + call_int_method(env, m, "getDuration", 0);
        }
        if (end > duration) {
            duration = end;
        }
    }
    return duration;
}

static void editor_update_duration(JNIEnv *env, Editor *e) {
    int d = editor_duration(env, e);
    pthread_mutex_lock(&e->player.m);
    e->player.duration = d;
    if (e->player.pos0 > d) {
        e->player.pos0 = d;
    }
    pthread_mutex_unlock(&e->player.m);
}

static void editor_free(JNIEnv *env, jobject thiz, Editor *e) {
    set_long_field(env, thiz, "m_lNativeContext", 0);
    player_destroy(env, &e->player);
    editor_clear(env, e);
    if (e->render_node) {
        (*env)->DeleteGlobalRef(env, e->render_node);
    }
    if (e->renderer) {
        (*env)->DeleteGlobalRef(env, e->renderer);
    }
    free(e->sources);
    free(e->audio);
    free(e);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1init(JNIEnv *env, jclass cls, jboolean debug, jstring config, jobjectArray params, jobject assets) {
    (void) cls;
    (void) config;
    (void) params;
    (void) assets;
    remember_env(env);
    g_editor_debug = debug;
}

/* Engine-wide options (op << 8 | 2); the stand-in has none to switch. */
JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1opC(JNIEnv *env, jclass cls, jint op, jintArray params) {
    (void) env;
    (void) cls;
    (void) op;
    (void) params;
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1setup(JNIEnv *env, jobject thiz, jobject editor, jobject model) {
    remember_env(env);
    Editor *e = calloc(1, sizeof(Editor));
    if (!e) {
        return;
    }
    /* Editor events: 1 prepared, 2 completion, 4 seek, 5 playback, 200 export/info. */
    player_init(&e->player, 5, 2, 202);
    peer_init(env, &e->player.peer, "com/alvaza/internal/editor/EnhanceVideoEditor", editor);
    e->render_node = model ? (*env)->NewGlobalRef(env, model) : NULL;
    e->width = 640;
    e->height = 360;
    set_long_field(env, thiz, "m_lNativeContext", (jlong) (intptr_t) e);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1release(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (e) {
        editor_free(env, thiz, e);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1finalize(JNIEnv *env, jobject thiz) {
    Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1release(env, thiz);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1setRenderer(JNIEnv *env, jobject thiz, jobject renderer) {
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return;
    }
    if (e->renderer) {
        (*env)->DeleteGlobalRef(env, e->renderer);
    }
    e->renderer = renderer ? (*env)->NewGlobalRef(env, renderer) : NULL;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1addDataSource(JNIEnv *env, jobject thiz, jobject m) {
    Editor *e = editor_of(env, thiz);
    if (!e || !m_of(env, m)) {
        return -1;
    }
    int r = editor_add(env, e, m, 0);
    editor_update_duration(env, e);
    return r;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1addAudioSource(JNIEnv *env, jobject thiz, jobject m, jboolean forward) {
    (void) forward;
    Editor *e = editor_of(env, thiz);
    if (!e || !m_of(env, m)) {
        return -1;
    }
    int r = editor_add(env, e, m, 1);
    editor_update_duration(env, e);
    return r;
}

/* Takes file out of the sources and puts file2 (and an audio track) in. */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1updateDataSource(JNIEnv *env, jobject thiz, jobject file, jobject file2, jobject audio, jboolean before, jboolean forward) {
    (void) before;
    (void) forward;
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return -1;
    }
    if (file) {
        editor_remove(env, e, file);
    }
    if (file2 && m_of(env, file2) && editor_add(env, e, file2, 0) < 0) {
        return -1;
    }
    if (audio && m_of(env, audio) && editor_add(env, e, audio, 1) < 0) {
        return -1;
    }
    editor_update_duration(env, e);
    return 0;
}

static void copy_ints(JNIEnv *env, jobject arr, int *dst, int max) {
    if (!arr) {
        return;
    }
    jsize n = (*env)->GetArrayLength(env, (jintArray) arr);
    (*env)->GetIntArrayRegion(env, (jintArray) arr, 0, n < max ? n : max, dst);
}

/* 1: export mode and video parameters, 2: audio parameters, 3: feature flags. */
JNIEXPORT jobject JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1applyFeature(JNIEnv *env, jobject thiz, jint event, jint arg, jint arg1, jobject arg2) {
    (void) arg1;
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return NULL;
    }
    switch (event) {
        case 1:
            e->export_mode = arg;
            copy_ints(env, arg2, e->video_params, 25);
            break;
        case 2:
            copy_ints(env, arg2, e->audio_params, 7);
            break;
        case 3:
            e->feature_flags = arg;
            break;
        default:
            break;
    }
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1customFilter(JNIEnv *env, jobject thiz, jint type, jbyteArray arg) {
    (void) type;
    Editor *e = editor_of(env, thiz);
    if (!e || !arg) {
        return -1;
    }
    return e->filters++;
}

/* Prepares playback over the sources; posts prepared, then plays when flags bit 0 is set. */
static jint editor_build(JNIEnv *env, Editor *e, int width, int height, int frame_rate, int play, int repeat) {
    if (e->nsources == 0) {
        return -9; /* no media */
    }
    e->width = width;
    e->height = height;
    e->frame_rate = frame_rate;
    editor_update_duration(env, e);
    pthread_mutex_lock(&e->player.m);
    e->player.prepared = 1;
    e->player.playing = 0;
    e->player.pos0 = 0;
    if (repeat) {
        e->player.repeat = 1;
    }
    pthread_mutex_unlock(&e->player.m);
    e->start_seek = 1;
    peer_post(env, &e->player.peer, 1, width, height, NULL);
    if (play) {
        player_play(env, &e->player);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1build(JNIEnv *env, jobject thiz, jint width, jint height, jint frame_rate, jint flags) {
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return -1;
    }
    return editor_build(env, e, width, height, frame_rate, flags & 1, flags & 2);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1buildAsync(JNIEnv *env, jobject thiz, jint width, jint height, jint frame_rate, jint bitrate, jboolean play) {
    (void) bitrate;
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return;
    }
    if (editor_build(env, e, width, height, frame_rate, play, 0) < 0) {
        peer_post(env, &e->player.peer, 100, -9, 0, NULL);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1start(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (e) {
        e->start_seek = 0;
        player_play(env, &e->player);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1pause(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (e) {
        player_pause(env, &e->player);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1stop(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (e) {
        player_stop(&e->player);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1seekTo(JNIEnv *env, jobject thiz, jint msec, jint estimation) {
    (void) estimation;
    Editor *e = editor_of(env, thiz);
    if (e) {
        player_seek(env, &e->player, msec);
        /* The seek the prepared player makes to its start (EnhancePlaybackView.onStart: the
         * pending seek or the rewind) is its start, told by the prepared event; reported as a
         * finished seek, an editor that rebuilds its preview on a seek's end rebuilds again. */
        if (e->start_seek) {
            e->start_seek = 0;
        } else {
            peer_post(env, &e->player.peer, 4, player_position(env, &e->player), 0, NULL);
        }
    }
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1getCurrentPosition(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    return e ? player_position(env, &e->player) : 0;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1getDuration(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return 0;
    }
    editor_update_duration(env, e);
    return e->player.duration;
}

JNIEXPORT jboolean JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1isPlaying(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    return e && player_is_playing(env, &e->player) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1setAutoRepeat(JNIEnv *env, jobject thiz, jboolean flag) {
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return -1;
    }
    pthread_mutex_lock(&e->player.m);
    e->player.repeat = flag ? 1 : 0;
    pthread_mutex_unlock(&e->player.m);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1refresh(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return -1;
    }
    editor_update_duration(env, e);
    return 0;
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1reset(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return;
    }
    pthread_mutex_lock(&e->player.m);
    e->player.playing = 0;
    e->player.prepared = 0;
    e->player.pos0 = 0;
    e->player.duration = 0;
    pthread_mutex_unlock(&e->player.m);
    editor_clear(env, e);
    e->snapshot = 0;
}

/*
 * Snapshot mode: type 0 or 4 enters it, 1 renders the frame at msec into the bitmap, 2 leaves it
 * (and locks the frame). The stand-in renders no pictures, so a frame is the background the Java
 * side painted.
 */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1getSnapshot__IILandroid_graphics_Bitmap_2(JNIEnv *env, jobject thiz, jint type, jint msec, jobject bitmap) {
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return -1;
    }
    switch (type) {
        case 0:
        case 4:
            if (e->nsources == 0) {
                return -9;
            }
            e->snapshot = 1;
            return 0;
        case 1:
            if (!e->snapshot || !bitmap) {
                return -1;
            }
            editor_update_duration(env, e);
            return msec >= 0 && msec <= e->player.duration ? 0 : -1;
        case 2:
            e->snapshot = 0;
            return 0;
        default:
            return -1;
    }
}

/* Frames of a file: the stand-in decodes no pictures. */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1getSnapshot__Ljava_lang_String_2Landroid_graphics_Bitmap_2IZ(JNIEnv *env, jclass cls, jstring uri, jobject bitmap, jint time_us, jboolean high_quality) {
    (void) env;
    (void) cls;
    (void) uri;
    (void) bitmap;
    (void) time_us;
    (void) high_quality;
    return -1;
}

static void patch_le32(FILE *f, long at, uint32_t v) {
    unsigned char b[4] = {(unsigned char) v, (unsigned char) (v >> 8), (unsigned char) (v >> 16), (unsigned char) (v >> 24)};
    if (fseek(f, at, SEEK_SET) == 0) {
        fwrite(b, 1, 4, f);
    }
}

/* The export of a lone WAV source (the audio taken out of a music) writes its PCM in the clip range as a WAV. */
static void export_wav(JNIEnv *env, jobject m, const char *out) {
    char *p = m_path(env, m);
    MediaInfo mi;
    if (p && probe_media(p, &mi) == 0 && mi.data_offset > 0) {
        long frame = (long) mi.channels * (mi.bits / 8);
        long start = (long) Java_com_alvaza_internal_editor_modal_M_native_1getLong(env, m, 5);
        long end = (long) Java_com_alvaza_internal_editor_modal_M_native_1getLong(env, m, 6);
        long from = (long) ((int64_t) start * mi.sample_rate / 1000) * frame;
        long to = end > 0 ? (long) ((int64_t) end * mi.sample_rate / 1000) * frame : mi.data_size;
        to = to > mi.data_size ? mi.data_size : to;
        FILE *in = fopen(!strncmp(p, "file://", 7) ? p + 7 : p, "rb"), *f = in ? fopen(out, "wb") : NULL;
        char buf[8192];
        for (long done = 0, want; f && done < mi.data_offset + to - from; done += (long) want) {
            fseek(in, done < mi.data_offset ? done : from + done, SEEK_SET);
            want = done < mi.data_offset ? mi.data_offset - done : mi.data_offset + to - from - done;
            want = fread(buf, 1, (size_t) (want > (long) sizeof(buf) ? (long) sizeof(buf) : want), in);
            if (want <= 0 || fwrite(buf, 1, (size_t) want, f) != (size_t) want) {
                break;
            }
        }
        if (f) {
            patch_le32(f, 4, (uint32_t) (mi.data_offset - 8 + to - from));
            patch_le32(f, mi.data_offset - 4, (uint32_t) (to - from));
            fclose(f);
        }
        if (in) {
            fclose(in);
        }
    }
    free(p);
}

/* Boxes of an ISO media file written into a small buffer; a box's size is written when it ends. */
typedef struct {
    unsigned char b[1024];
    int n;
} BoxBuf;

static void bb_u32s(BoxBuf *o, const uint32_t *v, int count) {
    for (int i = 0; i < count; i++, o->n += 4) {
        unsigned char *p = o->b + o->n;
        p[0] = (unsigned char) (v[i] >> 24);
        p[1] = (unsigned char) (v[i] >> 16);
        p[2] = (unsigned char) (v[i] >> 8);
        p[3] = (unsigned char) v[i];
    }
}

static int bb_open(BoxBuf *o, const char *type, const uint32_t *body, int count) {
    int at = o->n;
    o->n += 4;
    memcpy(o->b + o->n, type, 4);
    o->n += 4;
    bb_u32s(o, body, count);
    return at;
}

static void bb_close(BoxBuf *o, int at) {
    uint32_t size = (uint32_t) (o->n - at);
    int n = o->n;
    o->n = at;
    bb_u32s(o, &size, 1);
    o->n = n;
}

/* The payload of an ISO media file's top-level mdat: its offset, and its size in *len (0 when none). */
static long mp4_mdat(FILE *f, long *len) {
    unsigned char h[16];
    long pos = 0;
    *len = 0;
    while (f && fseek(f, pos, SEEK_SET) == 0 && fread(h, 1, 8, f) == 8) {
        uint64_t size = be32(h);
        long header = 8;
        if (size == 1 && fread(h + 8, 1, 8, f) == 8) {
            size = be64(h + 8);
            header = 16;
        } else if (size == 0 && fseek(f, 0, SEEK_END) == 0) {
            size = (uint64_t) (ftell(f) - pos);
        }
        if (size < (uint64_t) header) {
            return 0;
        }
        if (!memcmp(h + 4, "mdat", 4)) {
            *len = (long) size - header;
            return pos + header;
        }
        pos += (long) size;
    }
    return 0;
}

/* A track of the joined file: its header (size, rotation), media header and handler, and a sound's format. */
static void join_track(BoxBuf *o, uint32_t id, uint32_t duration, const MediaInfo *mi, int audio) {
    static const int turn[4][2] = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    int r = (mi->rotation / 90) & 3;
    uint32_t a = (uint32_t) turn[r][0] << 16, b = (uint32_t) turn[r][1] << 16;
    uint32_t head[] = {3, 0, 0, id, 0, duration, 0, 0, 0, audio ? 0x1000000u : 0, a, b, 0, -b, a, 0, 0, 0,
            0x40000000, audio ? 0 : (uint32_t) mi->width << 16, audio ? 0 : (uint32_t) mi->height << 16};
    uint32_t media[] = {0, 0, 0, 1000, duration, 0x55c40000u};
    uint32_t handler[] = {0, 0, audio ? 0x736f756eu : 0x76696465u, 0, 0, 0};
    uint32_t entries[] = {0, 1}, format[] = {0, 1, 0, 0, (uint32_t) mi->channels << 16 | 16, 0,
            (uint32_t) mi->sample_rate << 16};
    int trak = bb_open(o, "trak", NULL, 0);
    bb_close(o, bb_open(o, "tkhd", head, 21));
    int mdia = bb_open(o, "mdia", NULL, 0);
    bb_close(o, bb_open(o, "mdhd", media, 6));
    int box = bb_open(o, "hdlr", handler, 6);
    o->b[o->n++] = 0;
    bb_close(o, box);
    if (audio) {
        int minf = bb_open(o, "minf", NULL, 0), stbl = bb_open(o, "stbl", NULL, 0);
        box = bb_open(o, "stsd", entries, 2);
        bb_close(o, bb_open(o, "mp4a", format, 7));
        bb_close(o, box);
        bb_close(o, stbl);
        bb_close(o, minf);
    }
    bb_close(o, mdia);
    bb_close(o, trak);
}

/*
 * The fast join: the video sources one after another in one ISO media file of the first one's
 * size, rotation and sound, as long as they are together, its mdat their mdat payloads in turn.
 */
static int join_sources(JNIEnv *env, Editor *e, const char *out) {
    MediaInfo first, mi;
    uint32_t duration = 0;
    int joined = 0;
    long total = 0, len;
    char **paths = calloc((size_t) e->nsources + 1, sizeof(char *));
    for (int i = 0; paths && i < e->nsources; i++) {
        char *p = m_path(env, e->sources[i]);
        if (probe_media(p, &mi) == 0 && mi.has_video) {
            FILE *f = fopen(p, "rb");
            mp4_mdat(f, &len);
            if (f) {
                fclose(f);
            }
            total += len;
            duration += (uint32_t) mi.duration;
            first = joined ? first : mi;
            paths[joined++] = p;
        } else {
            free(p);
        }
    }
    FILE *o = out && *out && paths ? fopen(out, "wb") : NULL;
    if (o && joined) {
        BoxBuf b = {{0}, 0};
        uint32_t brands[] = {0x69736f6du, 0x200, 0x69736f6du, 0x61766331u}; /* isom, isom avc1 */
        uint32_t movie[25] = {0, 0, 0, 1000, duration, 0x10000, 0x1000000, 0, 0, 0x10000, 0, 0, 0, 0x10000, 0, 0, 0,
                0x40000000, 0, 0, 0, 0, 0, 0, first.has_audio ? 3 : 2};
        bb_close(&b, bb_open(&b, "ftyp", brands, 4));
        int moov = bb_open(&b, "moov", NULL, 0);
        bb_close(&b, bb_open(&b, "mvhd", movie, 25));
        join_track(&b, 1, duration, &first, 0);
        if (first.has_audio) {
            join_track(&b, 2, duration, &first, 1);
        }
        bb_close(&b, moov);
        uint32_t mdat[] = {(uint32_t) (total + 8), 0x6d646174u}; /* its size, mdat */
        bb_u32s(&b, mdat, 2);
        fwrite(b.b, 1, (size_t) b.n, o);
        char chunk[65536];
        for (int i = 0; i < joined; i++) {
            FILE *f = fopen(paths[i], "rb");
            long at = mp4_mdat(f, &len);
            size_t n = 0;
            while (len > 0 && fseek(f, at, SEEK_SET) == 0
                   && (n = fread(chunk, 1, len < (long) sizeof(chunk) ? (size_t) len : sizeof(chunk), f)) > 0) {
                fwrite(chunk, 1, n, o);
                at += (long) n;
                len -= (long) n;
            }
            if (f) {
                fclose(f);
            }
        }
    }
    for (int i = 0; paths && i < joined; i++) {
        free(paths[i]);
    }
    free(paths);
    return o && !fclose(o) ? 0 : -1;
}

/*
 * Starts an export: checks the sources and the free space, creates the output file (export_wav), then posts
 * start (200, 101) and end (200, 102, result). Returns 0, or a negative code when it did not start.
 */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1export(JNIEnv *env, jobject thiz, jstring out, jstring out_by_name, jdouble free_mb) {
    Editor *e = editor_of(env, thiz);
    if (!e) {
        return -1;
    }
    if (e->nsources == 0) {
        return -9;
    }
    if (e->exporting) {
        return -2;
    }
    editor_update_duration(env, e);
    /* Room for the encoded streams: (video + audio bit rate) x duration. */
    double bits = (double) (e->video_params[3] > 0 ? e->video_params[3] : 0)
            + (e->audio_params[4] > 0 ? e->audio_params[4] : 0);
    double need_mb = bits / 8.0 * e->player.duration / 1000.0 / 1048576.0;
    if (free_mb < need_mb || free_mb <= 0) {
        return -281;
    }
    char *path = dup_string(env, out);
    char *audio_path = dup_string(env, out_by_name);
    /* The mode's low byte: 1 is the fast join (EnhanceVideoEditor.ExportMode.EXPORT_MODE_FASTJOIN). */
    int result = (e->export_mode & 0xff) == 1 ? join_sources(env, e, path) : create_output(path);
    if (result == 0 && audio_path && *audio_path && audio_path[0] == '/') {
        result = create_output(audio_path);
    }
    if (result == 0 && e->nsources == 1) {
        export_wav(env, e->sources[0], path);
    }
    free(path);
    free(audio_path);
    if (result != 0) {
        return -272;
    }
    e->exporting = 1;
    e->export_progress = 0;
    peer_post(env, &e->player.peer, 200, 101, 0, NULL);
    e->export_progress = 1000;
    e->exporting = 0;
    peer_post(env, &e->player.peer, 200, 102, 0, NULL);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1getSavingProgress(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    return e ? e->export_progress : 0;
}

JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1cancelExport(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (!e || !e->exporting) {
        return -1;
    }
    e->exporting = 0;
    peer_post(env, &e->player.peer, 200, 102, -8, NULL);
    return 0;
}

/*
 * Fills the video parameters (3 bit rate, 4 frame rate, 5/6 displayed size, 9 rotation) and the
 * audio parameters (0 sample rate, 1 channels, 4 bit rate); returns the duration in ms or -1.
 */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1getMediaInfo(JNIEnv *env, jclass cls, jstring path, jintArray quality, jintArray audio, jobjectArray info) {
    (void) cls;
    (void) info;
    char *p = dup_string(env, path);
    MediaInfo mi;
    int r = probe_media(p, &mi);
    free(p);
    if (r < 0) {
        return -1;
    }
    if (quality && mi.has_video) {
        jsize n = (*env)->GetArrayLength(env, quality);
        jint v[25];
        (*env)->GetIntArrayRegion(env, quality, 0, n < 25 ? n : 25, v);
        int swap = mi.rotation % 180 != 0;
        if (n > 9) {
            v[3] = mi.video_bitrate;
            v[4] = mi.fps;
            v[5] = swap ? mi.height : mi.width;
            v[6] = swap ? mi.width : mi.height;
            v[9] = mi.rotation;
            (*env)->SetIntArrayRegion(env, quality, 0, n < 25 ? n : 25, v);
        }
    }
    if (audio && mi.has_audio && (*env)->GetArrayLength(env, audio) >= 5) {
        jint v[5];
        (*env)->GetIntArrayRegion(env, audio, 0, 5, v);
        v[0] = mi.sample_rate;
        v[1] = mi.channels;
        v[4] = mi.audio_bitrate;
        (*env)->SetIntArrayRegion(env, audio, 0, 5, v);
    }
    return mi.duration;
}

/* A byte[] in the platform's Parcel form: count, then left min, right min, left max, right max. */
static jbyteArray parcel_wave(JNIEnv *env, const int *points, int count) {
    jclass pc = (*env)->FindClass(env, "android/os/Parcel");
    if (!pc) {
        clear_exception(env);
        return NULL;
    }
    jmethodID obtain = (*env)->GetStaticMethodID(env, pc, "obtain", "()Landroid/os/Parcel;");
    jmethodID write_int = (*env)->GetMethodID(env, pc, "writeInt", "(I)V");
    jmethodID marshall = (*env)->GetMethodID(env, pc, "marshall", "()[B");
    jmethodID recycle = (*env)->GetMethodID(env, pc, "recycle", "()V");
    jbyteArray r = NULL;
    if (obtain && write_int && marshall && recycle) {
        jobject parcel = (*env)->CallStaticObjectMethod(env, pc, obtain);
        if (parcel) {
            (*env)->CallVoidMethod(env, parcel, write_int, count);
            for (int i = 0; i < count * 4 && !(*env)->ExceptionCheck(env); i++) {
                (*env)->CallVoidMethod(env, parcel, write_int, points[i]);
            }
            if (!(*env)->ExceptionCheck(env)) {
                r = (*env)->CallObjectMethod(env, parcel, marshall);
            }
            (*env)->CallVoidMethod(env, parcel, recycle);
            (*env)->DeleteLocalRef(env, parcel);
        }
    }
    clear_exception(env);
    (*env)->DeleteLocalRef(env, pc);
    return r;
}

/* Wave points from the PCM of a WAV file between begin and end ms; null for other formats. */
JNIEXPORT jbyteArray JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1getAudioWavePoint(JNIEnv *env, jclass cls, jstring uri, jint begin, jint end, jint point_size) {
    (void) cls;
    char *p = dup_string(env, uri);
    MediaInfo mi;
    if (point_size <= 0 || probe_media(p, &mi) < 0 || mi.data_offset == 0 || (mi.bits != 8 && mi.bits != 16)) {
        free(p);
        return NULL;
    }
    if (end <= 0 || end > mi.duration) {
        end = mi.duration;
    }
    if (begin < 0) {
        begin = 0;
    }
    if (begin >= end) {
        free(p);
        return NULL;
    }
    int bytes = mi.bits / 8, ch = mi.channels;
    long frames_total = mi.data_size / (bytes * ch);
    long first = (long) ((int64_t) begin * mi.sample_rate / 1000);
    long last = (long) ((int64_t) end * mi.sample_rate / 1000);
    if (last > frames_total) {
        last = frames_total;
    }
    int *points = calloc((size_t) point_size * 4, sizeof(int));
    FILE *f = fopen(!strncmp(p, "file://", 7) ? p + 7 : p, "rb");
    free(p);
    if (!points || !f) {
        free(points);
        if (f) {
            fclose(f);
        }
        return NULL;
    }
    fseek(f, mi.data_offset + first * bytes * ch, SEEK_SET);
    long span = last - first;
    unsigned char frame[64];
    for (int i = 0; i < point_size; i++) {
        long from = first + span * i / point_size, to = first + span * (i + 1) / point_size;
        int lmin = 0, rmin = 0, lmax = 0, rmax = 0;
        for (long k = from; k < to; k++) {
            if (fread(frame, (size_t) (bytes * ch), 1, f) != 1 || ch > 16) {
                k = to;
                break;
            }
            int l, r;
            if (bytes == 2) {
                l = (int16_t) le16(frame);
                r = ch > 1 ? (int16_t) le16(frame + 2) : l;
            } else {
                l = ((int) frame[0] - 128) << 8;
                r = ch > 1 ? ((int) frame[1] - 128) << 8 : l;
            }
            lmin = l < lmin ? l : lmin;
            lmax = l > lmax ? l : lmax;
            rmin = r < rmin ? r : rmin;
            rmax = r > rmax ? r : rmax;
        }
        points[i * 4] = lmin;
        points[i * 4 + 1] = rmin;
        points[i * 4 + 2] = lmax;
        points[i * 4 + 3] = rmax;
    }
    fclose(f);
    jbyteArray r = parcel_wave(env, points, point_size);
    free(points);
    return r;
}

/* The export file name in the output folder. */
JNIEXPORT jstring JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1ce(JNIEnv *env, jclass cls, jstring dir_out, jstring name, jint flag) {
    (void) cls;
    (void) flag;
    char *d = dup_string(env, dir_out), *n = dup_string(env, name);
    jstring r = NULL;
    if (d && n) {
        size_t len = strlen(d) + strlen(n) + 2;
        char *joined = malloc(len);
        if (joined) {
            snprintf(joined, len, "%s%s%s", d, (*d && d[strlen(d) - 1] != '/') ? "/" : "", n);
            r = (*env)->NewStringUTF(env, joined);
            free(joined);
        }
    }
    free(d);
    free(n);
    return r;
}

/* 1 when every video sample is a sync sample, 0 when not, -1 when unknown. */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_editor_EnhanceVideoEditor_native_1checkVideoIsAllKeyFrame(JNIEnv *env, jclass cls, jstring input) {
    (void) cls;
    char *p = dup_string(env, input);
    MediaInfo mi;
    int r = probe_media(p, &mi);
    free(p);
    return r < 0 ? -1 : mi.all_key_frames;
}

/* ------------------------------------------------------------------------------------------ */
/* com.alvaza.internal.editor.SurfaceRenderer and ExSurfaceTexture                            */

typedef struct {
    Peer peer;
    int width, height;
    int border_color, gap_color;
    int configured;
    long frames;
    int out_width, out_height;  /* the output size of the recorder preview it shows, if any */
} Renderer;

static Renderer *renderer_of(JNIEnv *env, jobject thiz) {
    return (Renderer *) (intptr_t) get_long_field(env, thiz, "m_lNativeContext");
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_SurfaceRenderer_native_1init(JNIEnv *env, jclass cls) {
    (void) cls;
    remember_env(env);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_SurfaceRenderer_native_1setup(JNIEnv *env, jobject thiz, jobject renderer) {
    Renderer *r = calloc(1, sizeof(Renderer));
    if (!r) {
        return;
    }
    peer_init(env, &r->peer, "com/alvaza/internal/editor/SurfaceRenderer", renderer);
    set_long_field(env, thiz, "m_lNativeContext", (jlong) (intptr_t) r);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_SurfaceRenderer_native_1release(JNIEnv *env, jobject thiz) {
    Renderer *r = renderer_of(env, thiz);
    if (r) {
        set_long_field(env, thiz, "m_lNativeContext", 0);
        peer_free(env, &r->peer);
        free(r);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_SurfaceRenderer_native_1finalize(JNIEnv *env, jobject thiz) {
    Java_com_alvaza_internal_editor_SurfaceRenderer_native_1release(env, thiz);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_SurfaceRenderer_native_1viewDestroyed(JNIEnv *env, jobject thiz) {
    Renderer *r = renderer_of(env, thiz);
    if (r) {
        r->configured = 0;
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_SurfaceRenderer_native_1reset(JNIEnv *env, jobject thiz) {
    Renderer *r = renderer_of(env, thiz);
    if (r) {
        r->frames = 0;
    }
}

/* 0 sets up, 1 sizes the viewport, 2 resizes, 3 sets a colour (arg1 3 border, 4 gap). */
JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_SurfaceRenderer_native_1initRenderer(JNIEnv *env, jobject thiz, jint type, jint arg1, jint arg2) {
    Renderer *r = renderer_of(env, thiz);
    if (!r) {
        return;
    }
    switch (type) {
        case 0:
            r->configured = 1;
            break;
        case 1:
        case 2:
            r->width = arg1;
            r->height = arg2;
            break;
        case 3:
            if (arg1 == 3) {
                r->border_color = arg2;
            } else if (arg1 == 4) {
                r->gap_color = arg2;
            }
            break;
        default:
            break;
    }
}

/*
 * Hands the listener a captured frame (event 8: RGBA bytes of width x height), as the renderer
 * does when asked to capture (flags bit 0): the frame is the recorder preview's output size when
 * the renderer shows one, else the view's; the stand-in's frame is plain mid grey.
 */
static void renderer_capture(JNIEnv *env, Renderer *r) {
    int w = r->out_width > 0 ? r->out_width : r->width;
    int h = r->out_height > 0 ? r->out_height : r->height;
    size_t size = (size_t) w * h * 4;
    unsigned char *pixels = malloc(size);
    if (!pixels) {
        return;
    }
    for (size_t i = 0; i < size; i += 4) {
        pixels[i] = pixels[i + 1] = pixels[i + 2] = 0x80;
        pixels[i + 3] = 0xff;
    }
    jobject buffer = (*env)->NewDirectByteBuffer(env, pixels, (jlong) size);
    if (buffer) {
        jobject reply = peer_post(env, &r->peer, 8, w, h, buffer);
        if (reply) {
            (*env)->DeleteLocalRef(env, reply);
        }
        (*env)->DeleteLocalRef(env, buffer);
    }
    clear_exception(env);
    free(pixels);
}

/*
 * Negative without a set-up view; 2 when a forced frame (flags bit 1) was served, else 0. A
 * capture (flags bit 0) hands the frame to the listener first.
 */
JNIEXPORT jlong JNICALL Java_com_alvaza_internal_editor_SurfaceRenderer_native_1renderFrame(JNIEnv *env, jobject thiz, jint flags) {
    Renderer *r = renderer_of(env, thiz);
    if (!r || !r->configured || r->width <= 0 || r->height <= 0) {
        return -1;
    }
    r->frames++;
    if (flags & 1) {
        renderer_capture(env, r);
    }
    return (flags & 2) ? 2 : 0;
}

typedef struct {
    jobject weak;
    float matrix[16];
} Texture;

static Texture *texture_of(JNIEnv *env, jobject thiz) {
    return (Texture *) (intptr_t) get_long_field(env, thiz, "m_lNativeContext");
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_ExSurfaceTexture_native_1init(JNIEnv *env, jclass cls) {
    (void) cls;
    remember_env(env);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_ExSurfaceTexture_native_1setup(JNIEnv *env, jobject thiz, jobject texture) {
    Texture *t = calloc(1, sizeof(Texture));
    if (!t) {
        return;
    }
    t->weak = texture ? (*env)->NewGlobalRef(env, texture) : NULL;
    for (int i = 0; i < 16; i += 5) {
        t->matrix[i] = 1.0f;
    }
    set_long_field(env, thiz, "m_lNativeContext", (jlong) (intptr_t) t);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_ExSurfaceTexture_native_1release(JNIEnv *env, jobject thiz) {
    Texture *t = texture_of(env, thiz);
    if (t) {
        set_long_field(env, thiz, "m_lNativeContext", 0);
        if (t->weak) {
            (*env)->DeleteGlobalRef(env, t->weak);
        }
        free(t);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_ExSurfaceTexture_native_1finalize(JNIEnv *env, jobject thiz) {
    Java_com_alvaza_internal_editor_ExSurfaceTexture_native_1release(env, thiz);
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_editor_ExSurfaceTexture_native_1setTransformMatrix(JNIEnv *env, jobject thiz, jfloatArray matrix) {
    Texture *t = texture_of(env, thiz);
    if (t && matrix && (*env)->GetArrayLength(env, matrix) >= 16) {
        (*env)->GetFloatArrayRegion(env, matrix, 0, 16, t->matrix);
    }
}

/* The recorder's image reader keeps no native state in the stand-in. */
JNIEXPORT void JNICALL Java_com_alvaza_base_ireader_ExImageReader_native_1init(JNIEnv *env, jclass cls) {
    (void) cls;
    remember_env(env);
}

/* ------------------------------------------------------------------------------------------ */
/* com.alvaza.recorder.RecordMediaPlayer                                                       */

typedef struct {
    Player player;
    char *path;
    MediaInfo info;
    int has_info;
    double speed;
    int muted, hw_decoder, drop_frame;
    float mix_factor;
    jobject visual, surface, mix;
} RecordPlayer;

static RecordPlayer *rplayer_of(JNIEnv *env, jobject thiz) {
    return (RecordPlayer *) (intptr_t) get_long_field(env, thiz, "m_nNativeContext");
}

static void set_global(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

/* Output duration: the media duration at the play speed. */
static void rplayer_update(RecordPlayer *r) {
    pthread_mutex_lock(&r->player.m);
    int d = r->has_info ? r->info.duration : 0;
    r->player.duration = r->speed > 0 ? (int) (d / r->speed) : d;
    pthread_mutex_unlock(&r->player.m);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1init(JNIEnv *env, jclass cls) {
    (void) cls;
    remember_env(env);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setup(JNIEnv *env, jobject thiz, jobject weak_this, jboolean debug) {
    (void) debug;
    remember_env(env);
    RecordPlayer *r = calloc(1, sizeof(RecordPlayer));
    if (!r) {
        return;
    }
    /* Player events: 1 prepared, 2 completed, 100 error; positions are polled. */
    player_init(&r->player, 0, 2, 0);
    peer_init(env, &r->player.peer, "com/alvaza/recorder/RecordMediaPlayer", weak_this);
    r->speed = 1.0;
    r->mix_factor = 1.0f;
    set_long_field(env, thiz, "m_nNativeContext", (jlong) (intptr_t) r);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1release(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (!r) {
        return;
    }
    set_long_field(env, thiz, "m_nNativeContext", 0);
    player_destroy(env, &r->player);
    set_global(env, &r->visual, NULL);
    set_global(env, &r->surface, NULL);
    set_global(env, &r->mix, NULL);
    free(r->path);
    free(r);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1finalize(JNIEnv *env, jobject thiz) {
    Java_com_alvaza_recorder_RecordMediaPlayer_native_1release(env, thiz);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setDataSource(JNIEnv *env, jobject thiz, jstring path) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (!r) {
        return;
    }
    free(r->path);
    r->path = dup_string(env, path);
    r->has_info = probe_media(r->path, &r->info) == 0;
    rplayer_update(r);
}

/* Posts prepared with the video size, or an error (100, load failed) for a source it cannot read. */
JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1prepareAsync(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (!r) {
        return;
    }
    if (!r->has_info) {
        peer_post(env, &r->player.peer, 100, -275, 0, NULL);
        return;
    }
    pthread_mutex_lock(&r->player.m);
    r->player.prepared = 1;
    pthread_mutex_unlock(&r->player.m);
    peer_post(env, &r->player.peer, 1, r->info.has_video ? r->info.width : 0,
              r->info.has_video ? r->info.height : 0, NULL);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1reset(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (!r) {
        return;
    }
    pthread_mutex_lock(&r->player.m);
    r->player.playing = 0;
    r->player.prepared = 0;
    r->player.pos0 = 0;
    r->player.range_start = r->player.range_end = 0;
    pthread_mutex_unlock(&r->player.m);
    free(r->path);
    r->path = NULL;
    r->has_info = 0;
    rplayer_update(r);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setOutputFrame(JNIEnv *env, jobject thiz, jobject visual) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        set_global(env, &r->visual, visual);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setVideoSurface(JNIEnv *env, jobject thiz, jobject surface) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        set_global(env, &r->surface, surface);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setMixHandle(JNIEnv *env, jobject thiz, jobject o) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        set_global(env, &r->mix, o);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1mute(JNIEnv *env, jobject thiz, jboolean mute) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        r->muted = mute;
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1enableHWDecoder(JNIEnv *env, jobject thiz, jboolean enable) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        r->hw_decoder = enable;
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1enableDropFrame(JNIEnv *env, jobject thiz, jboolean enable) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        r->drop_frame = enable;
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setMixFactor(JNIEnv *env, jobject thiz, jfloat factor) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        r->mix_factor = factor;
    }
}

/* Rate ramps change no duration in the stand-in. */
JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setRateRange(JNIEnv *env, jobject thiz, jlong start_rate, jlong end_rate, jfloat duration) {
    (void) env;
    (void) thiz;
    (void) start_rate;
    (void) end_rate;
    (void) duration;
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setAutoRepeat(JNIEnv *env, jobject thiz, jboolean repeat) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        pthread_mutex_lock(&r->player.m);
        r->player.repeat = repeat ? 1 : 0;
        pthread_mutex_unlock(&r->player.m);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setSpeed(JNIEnv *env, jobject thiz, jdouble speed) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r && speed > 0) {
        r->speed = speed;
        rplayer_update(r);
    }
}

/* Plays only the part of the media between start and end ms (output time at the current speed). */
JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1setTimeRange(JNIEnv *env, jobject thiz, jint start, jint end) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        pthread_mutex_lock(&r->player.m);
        r->player.range_start = start > 0 ? (int) (start / r->speed) : 0;
        r->player.range_end = end > start ? (int) (end / r->speed) : 0;
        pthread_mutex_unlock(&r->player.m);
    }
}

JNIEXPORT jboolean JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1isPlaying(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    return r && player_is_playing(env, &r->player) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1start(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        player_play(env, &r->player);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1pause(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        player_pause(env, &r->player);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1stop(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        player_stop(&r->player);
    }
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1seekTo(JNIEnv *env, jobject thiz, jint msec) {
    RecordPlayer *r = rplayer_of(env, thiz);
    if (r) {
        player_seek(env, &r->player, msec);
    }
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1getCurrentPosition(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    return r ? player_position(env, &r->player) : 0;
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1getDuration(JNIEnv *env, jobject thiz) {
    RecordPlayer *r = rplayer_of(env, thiz);
    return r ? r->player.duration : 0;
}

/* Frames of the source: the stand-in decodes no pictures. */
JNIEXPORT jboolean JNICALL Java_com_alvaza_recorder_RecordMediaPlayer_native_1getSnapshot(JNIEnv *env, jobject thiz, jlong timestamp, jobject bitmap, jboolean exactly) {
    (void) env;
    (void) thiz;
    (void) timestamp;
    (void) bitmap;
    (void) exactly;
    return JNI_FALSE;
}

/* ------------------------------------------------------------------------------------------ */
/* com.alvaza.recorder.Recorder: the camera recording encoder                                  */

typedef struct {
    Peer peer;
    int sid;
    pthread_mutex_t m;
    int features[12];
    char *path;
    double rate;
    int recording, paused, transmitting;
    jlong first_pts, last_pts, pending_pts, paused_total;
    int pending, resumed;
    long frames;
    long audio_samples;
} RecorderCtx;

static RecorderCtx *recorder_of(JNIEnv *env, jobject thiz) {
    return (RecorderCtx *) (intptr_t) get_long_field(env, thiz, "m_lNativeContext");
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_Recorder_native_1init(JNIEnv *env, jclass cls) {
    (void) cls;
    remember_env(env);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_Recorder_native_1setup(JNIEnv *env, jobject thiz, jobject refs, jboolean debug, jint sid) {
    (void) debug;
    remember_env(env);
    RecorderCtx *r = calloc(1, sizeof(RecorderCtx));
    if (!r) {
        return;
    }
    pthread_mutex_init(&r->m, NULL);
    peer_init(env, &r->peer, "com/alvaza/recorder/Recorder", refs);
    r->sid = sid;
    r->rate = 1.0;
    set_long_field(env, thiz, "m_lNativeContext", (jlong) (intptr_t) r);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_Recorder_native_1release(JNIEnv *env, jobject thiz) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r) {
        return;
    }
    set_long_field(env, thiz, "m_lNativeContext", 0);
    peer_free(env, &r->peer);
    pthread_mutex_destroy(&r->m);
    free(r->path);
    free(r);
}

/*
 * 0 audio track off, 1 front mirror + video parameters, 2 audio parameters, 3 hardware encoder,
 * 4 quality, 5 mirror, 6 music filter, 7 filter level, 8 output (Object[] {path, folder},
 * rate x 10000), 9 renderer, 10 mix level, 11 orientation (degrees).
 */
JNIEXPORT jobject JNICALL Java_com_alvaza_recorder_Recorder_native_1applyFeature(JNIEnv *env, jobject thiz, jint type, jint iparam, jint flags, jobject oparam) {
    (void) flags;
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r) {
        return NULL;
    }
    if (type >= 0 && type < 12) {
        r->features[type] = iparam;
    }
    if (type == 8 && oparam) {
        jobject first = (*env)->GetArrayLength(env, (jobjectArray) oparam) > 0
                ? (*env)->GetObjectArrayElement(env, (jobjectArray) oparam, 0) : NULL;
        clear_exception(env);
        free(r->path);
        r->path = first ? dup_string(env, (jstring) first) : NULL;
        r->rate = iparam > 0 ? iparam / 10000.0 : 1.0;
    }
    return NULL;
}

/*
 * Creates the output file; returns 1, or a packed error (14 invalid parameter, 401 the licence
 * refuses: the recorder's own check, RecorderHub.checkAuthorization, as the camera's prepare asks).
 */
JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_native_1startRecord(JNIEnv *env, jobject thiz) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r) {
        return NATIVE_ERROR(14);
    }
    jclass hub = (*env)->FindClass(env, "com/alvaza/recorder/RecorderHub");
    jmethodID check = hub ? (*env)->GetStaticMethodID(env, hub, "checkAuthorization", "()Z") : NULL;
    if (!check || !(*env)->CallStaticBooleanMethod(env, hub, check)) {
        clear_exception(env);
        return NATIVE_ERROR(401);
    }
    if (create_output(r->path) != 0) {
        return NATIVE_ERROR(14);
    }
    pthread_mutex_lock(&r->m);
    r->recording = 1;
    r->paused = 0;
    r->first_pts = r->last_pts = -1;
    r->paused_total = 0;
    r->pending = 0;
    r->resumed = 0;
    r->frames = 0;
    r->audio_samples = 0;
    pthread_mutex_unlock(&r->m);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_native_1stopRecord(JNIEnv *env, jobject thiz) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r) {
        return NATIVE_ERROR(14);
    }
    pthread_mutex_lock(&r->m);
    int was = r->recording;
    r->recording = 0;
    r->pending = 0;
    pthread_mutex_unlock(&r->m);
    return was ? 1 : NATIVE_ERROR(14);
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_native_1pauseRecord(JNIEnv *env, jobject thiz) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r || !r->recording) {
        return -1;
    }
    pthread_mutex_lock(&r->m);
    r->paused = 1;
    pthread_mutex_unlock(&r->m);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_native_1continueRecord(JNIEnv *env, jobject thiz) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r || !r->recording) {
        return -1;
    }
    pthread_mutex_lock(&r->m);
    r->paused = 0;
    /* The pause is measured at the next frame. */
    r->resumed = r->last_pts >= 0;
    pthread_mutex_unlock(&r->m);
    return 0;
}

/* Queues the layers of one frame; returns 1 when there is a frame to encode. */
JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_native_1setRecordFrames(JNIEnv *env, jobject thiz, jobjectArray items, jlong present_time) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r || !items) {
        return 0;
    }
    pthread_mutex_lock(&r->m);
    int ok = r->recording && !r->paused;
    if (ok) {
        r->pending_pts = present_time;
        r->pending = 1;
    }
    pthread_mutex_unlock(&r->m);
    return ok;
}

/* Encodes the queued frame and reports the recorded time (status, ms) to the Java side. */
JNIEXPORT void JNICALL Java_com_alvaza_recorder_Recorder_native_1encodeFrames(JNIEnv *env, jobject thiz) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r) {
        return;
    }
    pthread_mutex_lock(&r->m);
    if (!r->pending || !r->recording) {
        pthread_mutex_unlock(&r->m);
        return;
    }
    jlong pts = r->pending_pts / 1000000; /* ns -> ms */
    r->pending = 0;
    if (r->first_pts < 0) {
        r->first_pts = pts;
    }
    if (r->resumed) {
        r->paused_total += pts - r->last_pts;
        r->resumed = 0;
    }
    r->last_pts = pts;
    r->frames++;
    jlong recorded = pts - r->first_pts - r->paused_total;
    pthread_mutex_unlock(&r->m);
    /* Status change (2) with the recorded ms. */
    peer_post(env, &r->peer, 2, (int) (recorded / r->rate), 0, NULL);
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_audioEncodeAndTransmit(JNIEnv *env, jobject thiz, jshortArray data, jint size) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r || !data || size <= 0) {
        return -1;
    }
    if (!r->recording) {
        return 0;
    }
    if (!r->paused) {
        r->audio_samples += size;
    }
    return size;
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_native_1audioMixEncodeAndTransmit(JNIEnv *env, jobject thiz, jint size, jbyteArray data, jfloat weight, jint bits, jint channels) {
    (void) weight;
    (void) bits;
    (void) channels;
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r || !data) {
        return -1;
    }
    jsize n = (*env)->GetArrayLength(env, data);
    return size > 0 && size <= n ? size : n;
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_native_1initializeTransmit(JNIEnv *env, jobject thiz, jlong shared) {
    (void) shared;
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r) {
        return -1;
    }
    r->transmitting = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_uninitializeTransmit(JNIEnv *env, jobject thiz) {
    RecorderCtx *r = recorder_of(env, thiz);
    if (!r) {
        return -1;
    }
    r->transmitting = 0;
    return 0;
}

/* No file the stand-in handles is encrypted: 0 for an existing file, -1 for a missing one. */
JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_apiIsRDEncyptVideo(JNIEnv *env, jclass cls, jstring in) {
    (void) cls;
    char *p = dup_string(env, in);
    int r = file_exists(p) ? 0 : -1;
    free(p);
    return r;
}

/* The stand-in has no video encryption. */
JNIEXPORT jint JNICALL Java_com_alvaza_recorder_Recorder_apiRDVideoEncypt(JNIEnv *env, jclass cls, jstring in) {
    (void) env;
    (void) cls;
    (void) in;
    return -1;
}

/* ------------------------------------------------------------------------------------------ */
/* com.alvaza.recorder.RecorderPreviewUtil                                                     */

typedef struct {
    Peer peer;
    jobject renderer;
    jobject *visuals;       /* global refs to the visuals the preview knows */
    jobject *textures;      /* their ExSurfaceTexture, or NULL */
    int *alpha;
    int nvisuals, cap1, cap2, cap3;
    int width, height;
    int shader_keys;
    int in_frame;
    long frames;
    int texture_ids;
} Preview;

static Preview *preview_of(JNIEnv *env, jobject thiz) {
    return (Preview *) (intptr_t) get_long_field(env, thiz, "m_lNativeContext");
}

static int preview_find(JNIEnv *env, Preview *p, jobject visual) {
    for (int i = 0; i < p->nvisuals; i++) {
        if ((*env)->IsSameObject(env, p->visuals[i], visual)) {
            return i;
        }
    }
    return -1;
}

static int preview_attach(JNIEnv *env, Preview *p, jobject visual) {
    int i = preview_find(env, p, visual);
    if (i >= 0) {
        return i;
    }
    jobject *v = grow(p->visuals, &p->cap1, p->nvisuals + 1, sizeof(jobject));
    if (!v) {
        return -1;
    }
    p->visuals = v;
    jobject *t = grow(p->textures, &p->cap2, p->nvisuals + 1, sizeof(jobject));
    if (!t) {
        return -1;
    }
    p->textures = t;
    int *a = grow(p->alpha, &p->cap3, p->nvisuals + 1, sizeof(int));
    if (!a) {
        return -1;
    }
    p->alpha = a;
    p->visuals[p->nvisuals] = (*env)->NewGlobalRef(env, visual);
    p->textures[p->nvisuals] = NULL;
    p->alpha[p->nvisuals] = 10000;
    return p->nvisuals++;
}

/* The texture a visual's frames are drawn from: an ExSurfaceTexture made for it. */
static jobject preview_texture(JNIEnv *env, Preview *p, int i) {
    if (!p->textures[i]) {
        jclass c = (*env)->FindClass(env, "com/alvaza/internal/editor/ExSurfaceTexture");
        jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", "(I)V") : NULL;
        jobject t = ctor ? (*env)->NewObject(env, c, ctor, ++p->texture_ids) : NULL;
        clear_exception(env);
        if (t) {
            p->textures[i] = (*env)->NewGlobalRef(env, t);
            (*env)->DeleteLocalRef(env, t);
        }
        if (c) {
            (*env)->DeleteLocalRef(env, c);
        }
    }
    return p->textures[i] ? (*env)->NewLocalRef(env, p->textures[i]) : NULL;
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecorderPreviewUtil_native_1init(JNIEnv *env, jclass cls) {
    (void) cls;
    remember_env(env);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecorderPreviewUtil_native_1setup(JNIEnv *env, jobject thiz, jobject weak_this, jobject renderer) {
    remember_env(env);
    Preview *p = calloc(1, sizeof(Preview));
    if (!p) {
        return;
    }
    peer_init(env, &p->peer, "com/alvaza/recorder/RecorderPreviewUtil", weak_this);
    p->renderer = renderer ? (*env)->NewGlobalRef(env, renderer) : NULL;
    set_long_field(env, thiz, "m_lNativeContext", (jlong) (intptr_t) p);
}

JNIEXPORT void JNICALL Java_com_alvaza_recorder_RecorderPreviewUtil_native_1release(JNIEnv *env, jobject thiz) {
    Preview *p = preview_of(env, thiz);
    if (!p) {
        return;
    }
    set_long_field(env, thiz, "m_lNativeContext", 0);
    for (int i = 0; i < p->nvisuals; i++) {
        (*env)->DeleteGlobalRef(env, p->visuals[i]);
        if (p->textures[i]) {
            (*env)->DeleteGlobalRef(env, p->textures[i]);
        }
    }
    if (p->renderer) {
        (*env)->DeleteGlobalRef(env, p->renderer);
    }
    peer_free(env, &p->peer);
    free(p->visuals);
    free(p->textures);
    free(p->alpha);
    free(p);
}

/* Tells the renderer that shows the preview the preview's output size (its captured frames). */
static void preview_size_to_renderer(JNIEnv *env, Preview *p) {
    Renderer *r = p->renderer ? renderer_of(env, p->renderer) : NULL;
    if (r) {
        r->out_width = p->width;
        r->out_height = p->height;
    }
}

/*
 * 1 the native visual of a visual (arg0 1: only when attached, else null), 2 output size,
 * 3 layer alpha (x 10000), 4 shader keys, 5 frame begins, 6 frame ends, 7 the renderer that
 * shows the preview (when it is made after the preview).
 */
JNIEXPORT jobject JNICALL Java_com_alvaza_recorder_RecorderPreviewUtil_native_1applyFeature(JNIEnv *env, jobject thiz, jint type, jint arg0, jint arg1, jobject arg2) {
    Preview *p = preview_of(env, thiz);
    if (!p) {
        return NULL;
    }
    switch (type) {
        case 1: {
            if (!arg2) {
                return NULL;
            }
            if (arg0 == 1) {
                return preview_find(env, p, arg2) >= 0 ? (*env)->NewLocalRef(env, arg2) : NULL;
            }
            int i = preview_attach(env, p, arg2);
            return i >= 0 ? preview_texture(env, p, i) : NULL;
        }
        case 2:
            p->width = arg0;
            p->height = arg1;
            preview_size_to_renderer(env, p);
            break;
        case 7:
            if (p->renderer) {
                (*env)->DeleteGlobalRef(env, p->renderer);
            }
            p->renderer = arg2 ? (*env)->NewGlobalRef(env, arg2) : NULL;
            preview_size_to_renderer(env, p);
            break;
        case 3:
            if (arg2) {
                int i = preview_attach(env, p, arg2);
                if (i >= 0) {
                    p->alpha[i] = arg0;
                }
            }
            break;
        case 4:
            p->shader_keys = arg2 ? (*env)->GetArrayLength(env, (jobjectArray) arg2) : 0;
            break;
        case 5:
            p->in_frame = 1;
            break;
        case 6:
            p->in_frame = 0;
            break;
        default:
            break;
    }
    return NULL;
}

/* Takes the layers of one preview frame; returns how many were drawn. */
JNIEXPORT jint JNICALL Java_com_alvaza_recorder_RecorderPreviewUtil_native_1setPreviewFrames(JNIEnv *env, jobject thiz, jobjectArray layers, jlong timestamp) {
    (void) timestamp;
    Preview *p = preview_of(env, thiz);
    if (!p || !layers) {
        return -1;
    }
    jsize n = (*env)->GetArrayLength(env, layers);
    int drawn = 0;
    for (jsize i = 0; i < n; i++) {
        jobject v = (*env)->GetObjectArrayElement(env, layers, i);
        if (v) {
            if (preview_attach(env, p, v) >= 0) {
                drawn++;
            }
            (*env)->DeleteLocalRef(env, v);
        }
    }
    p->frames++;
    return drawn;
}

/* ------------------------------------------------------------------------------------------ */
/* com.alvaza.internal.recorder.LameUtil: one encoder, used in the order init, encode, flush, close */

#define LAME_FRAME 1152

static struct {
    int ready;
    int in_rate, channels, out_rate, bitrate, quality;
    int header_done;
    int16_t *pending;       /* interleaved samples not yet written */
    int npending, cappending;
} g_lame;

static pthread_mutex_t g_lame_lock = PTHREAD_MUTEX_INITIALIZER;

static void put_le32(unsigned char *b, uint32_t v) {
    b[0] = (unsigned char) v;
    b[1] = (unsigned char) (v >> 8);
    b[2] = (unsigned char) (v >> 16);
    b[3] = (unsigned char) (v >> 24);
}

/* A WAV header for a stream whose length is not known yet. */
static int lame_header(unsigned char *b) {
    int ch = g_lame.channels;
    memcpy(b, "RIFF", 4);
    put_le32(b + 4, 0xffffffffu);
    memcpy(b + 8, "WAVEfmt ", 8);
    put_le32(b + 16, 16);
    b[20] = 1;
    b[21] = 0;
    b[22] = (unsigned char) ch;
    b[23] = 0;
    put_le32(b + 24, (uint32_t) g_lame.in_rate);
    put_le32(b + 28, (uint32_t) (g_lame.in_rate * ch * 2));
    b[32] = (unsigned char) (ch * 2);
    b[33] = 0;
    b[34] = 16;
    b[35] = 0;
    memcpy(b + 36, "data", 4);
    put_le32(b + 40, 0xffffffffu);
    return 44;
}

/* Writes whole frames of pending samples (all of them when pad is set) into out. */
static int lame_drain(JNIEnv *env, jbyteArray out, int pad) {
    jsize cap = out ? (*env)->GetArrayLength(env, out) : 0;
    int ch = g_lame.channels, frame = LAME_FRAME * ch;
    unsigned char header[44];
    int used = 0;
    if (!g_lame.header_done) {
        if (cap < 44) {
            return 0;
        }
        lame_header(header);
        (*env)->SetByteArrayRegion(env, out, 0, 44, (jbyte *) header);
        used = 44;
        g_lame.header_done = 1;
    }
    int available = g_lame.npending;
    if (pad && available % frame) {
        int need = available + (frame - available % frame);
        int16_t *p = grow(g_lame.pending, &g_lame.cappending, need, sizeof(int16_t));
        if (p) {
            g_lame.pending = p;
            memset(p + available, 0, sizeof(int16_t) * (size_t) (need - available));
            g_lame.npending = available = need;
        }
    }
    int fit = (cap - used) / 2;
    int count = available < fit ? available : fit;
    count -= count % frame;
    if (count <= 0) {
        return used;
    }
    unsigned char *bytes = malloc((size_t) count * 2);
    if (!bytes) {
        return used;
    }
    for (int i = 0; i < count; i++) {
        bytes[i * 2] = (unsigned char) (g_lame.pending[i] & 0xff);
        bytes[i * 2 + 1] = (unsigned char) ((g_lame.pending[i] >> 8) & 0xff);
    }
    (*env)->SetByteArrayRegion(env, out, used, count * 2, (jbyte *) bytes);
    free(bytes);
    memmove(g_lame.pending, g_lame.pending + count, sizeof(int16_t) * (size_t) (g_lame.npending - count));
    g_lame.npending -= count;
    return used + count * 2;
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_recorder_LameUtil_init(JNIEnv *env, jclass cls, jint in_rate, jint in_channel, jint out_rate, jint out_bitrate, jint quality) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&g_lame_lock);
    free(g_lame.pending);
    memset(&g_lame, 0, sizeof(g_lame));
    g_lame.in_rate = in_rate > 0 ? in_rate : 44100;
    g_lame.channels = in_channel == 2 ? 2 : 1;
    g_lame.out_rate = out_rate;
    g_lame.bitrate = out_bitrate;
    g_lame.quality = quality;
    g_lame.ready = 1;
    pthread_mutex_unlock(&g_lame_lock);
}

/* Returns the bytes written into mp3buf, or -1 before init. */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_recorder_LameUtil_encode(JNIEnv *env, jclass cls, jshortArray left, jshortArray right, jint samples, jbyteArray out) {
    (void) cls;
    pthread_mutex_lock(&g_lame_lock);
    if (!g_lame.ready || !left || !out || samples < 0) {
        pthread_mutex_unlock(&g_lame_lock);
        return -1;
    }
    jsize nl = (*env)->GetArrayLength(env, left);
    jsize nr = right ? (*env)->GetArrayLength(env, right) : 0;
    if (samples > nl) {
        samples = nl;
    }
    int ch = g_lame.channels;
    int16_t *l = malloc(sizeof(int16_t) * (size_t) (samples ? samples : 1));
    int16_t *r = ch == 2 ? malloc(sizeof(int16_t) * (size_t) (samples ? samples : 1)) : NULL;
    int16_t *p = grow(g_lame.pending, &g_lame.cappending, g_lame.npending + samples * ch, sizeof(int16_t));
    int result = -1;
    if (l && p && (ch == 1 || r)) {
        g_lame.pending = p;
        (*env)->GetShortArrayRegion(env, left, 0, samples, l);
        if (r) {
            if (right && nr >= samples) {
                (*env)->GetShortArrayRegion(env, right, 0, samples, r);
            } else {
                memcpy(r, l, sizeof(int16_t) * (size_t) samples);
            }
        }
        for (int i = 0; i < samples; i++) {
            g_lame.pending[g_lame.npending++] = l[i];
            if (r) {
                g_lame.pending[g_lame.npending++] = r[i];
            }
        }
        result = lame_drain(env, out, 0);
    }
    free(l);
    free(r);
    pthread_mutex_unlock(&g_lame_lock);
    return result;
}

/* Writes what is left, padded with silence to a whole frame. */
JNIEXPORT jint JNICALL Java_com_alvaza_internal_recorder_LameUtil_flush(JNIEnv *env, jclass cls, jbyteArray out) {
    (void) cls;
    pthread_mutex_lock(&g_lame_lock);
    int result = -1;
    if (g_lame.ready && out) {
        if (g_lame.npending == 0) {
            /* The last frame: a frame of silence closes the stream, as an encoder's padding does. */
            int16_t *p = grow(g_lame.pending, &g_lame.cappending, LAME_FRAME * g_lame.channels, sizeof(int16_t));
            if (p) {
                g_lame.pending = p;
                memset(p, 0, sizeof(int16_t) * LAME_FRAME * (size_t) g_lame.channels);
                g_lame.npending = LAME_FRAME * g_lame.channels;
            }
        }
        result = lame_drain(env, out, 1);
    }
    pthread_mutex_unlock(&g_lame_lock);
    return result;
}

JNIEXPORT void JNICALL Java_com_alvaza_internal_recorder_LameUtil_close(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&g_lame_lock);
    free(g_lame.pending);
    memset(&g_lame, 0, sizeof(g_lame));
    pthread_mutex_unlock(&g_lame_lock);
}
