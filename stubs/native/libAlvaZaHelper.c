/*
 * Stand-in for libAlvaZaHelper, the engine's image helper behind com.alvaza.AlvaZaHelper.
 *
 * apiImageTransform maps the texture rectangle of a bitmap onto the quadrilateral given by its
 * four corners (a perspective warp, sampled bilinearly) and returns the pixels of the quad's
 * bounding box as premultiplied RGBA bytes, the layout Bitmap.copyPixelsFromBuffer reads.
 * Pixels are read through Bitmap.getPixels.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    double a, b, c, d, e, f, g, h;
} Homography;

/* Unit square (0,0) (1,0) (1,1) (0,1) to the quad p0 p1 p2 p3. */
static int square_to_quad(const double *x, const double *y, Homography *m) {
    double dx1 = x[1] - x[2], dx2 = x[3] - x[2], dx3 = x[0] - x[1] + x[2] - x[3];
    double dy1 = y[1] - y[2], dy2 = y[3] - y[2], dy3 = y[0] - y[1] + y[2] - y[3];
    if (fabs(dx3) < 1e-9 && fabs(dy3) < 1e-9) {
        m->g = m->h = 0;
    } else {
        double den = dx1 * dy2 - dx2 * dy1;
        if (fabs(den) < 1e-12) {
            return -1;
        }
        m->g = (dx3 * dy2 - dx2 * dy3) / den;
        m->h = (dx1 * dy3 - dx3 * dy1) / den;
    }
    m->a = x[1] - x[0] + m->g * x[1];
    m->b = x[3] - x[0] + m->h * x[3];
    m->c = x[0];
    m->d = y[1] - y[0] + m->g * y[1];
    m->e = y[3] - y[0] + m->h * y[3];
    m->f = y[0];
    return 0;
}

static uint32_t pixel_at(const jint *px, int w, int h, int x, int y) {
    x = x < 0 ? 0 : (x >= w ? w - 1 : x);
    y = y < 0 ? 0 : (y >= h ? h - 1 : y);
    return (uint32_t) px[y * w + x];
}

JNIEXPORT jbyteArray JNICALL Java_com_alvaza_AlvaZaHelper_apiImageTransform(JNIEnv *env, jclass cls, jobject bitmap,
        jfloat tex_left, jfloat tex_top, jfloat tex_right, jfloat tex_bottom,
        jfloat lt_x, jfloat lt_y, jfloat lb_x, jfloat lb_y, jfloat rt_x, jfloat rt_y, jfloat rb_x, jfloat rb_y,
        jfloatArray out_region) {
    (void) cls;
    if (!bitmap || !out_region || (*env)->GetArrayLength(env, out_region) < 4) {
        return NULL;
    }
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jmethodID get_w = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID get_h = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID get_px = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
    (*env)->DeleteLocalRef(env, bc);
    if (!get_w || !get_h || !get_px) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    int sw = (*env)->CallIntMethod(env, bitmap, get_w);
    int sh = (*env)->CallIntMethod(env, bitmap, get_h);
    if ((*env)->ExceptionCheck(env) || sw <= 0 || sh <= 0) {
        return NULL;
    }
    jintArray src_arr = (*env)->NewIntArray(env, sw * sh);
    if (!src_arr) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, bitmap, get_px, src_arr, 0, sw, 0, 0, sw, sh);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jint *src = malloc(sizeof(jint) * (size_t) sw * (size_t) sh);
    if (!src) {
        return NULL;
    }
    (*env)->GetIntArrayRegion(env, src_arr, 0, sw * sh, src);
    (*env)->DeleteLocalRef(env, src_arr);

    double qx[4] = {lt_x, rt_x, rb_x, lb_x}, qy[4] = {lt_y, rt_y, rb_y, lb_y};
    double minx = qx[0], maxx = qx[0], miny = qy[0], maxy = qy[0];
    for (int i = 1; i < 4; i++) {
        minx = fmin(minx, qx[i]);
        maxx = fmax(maxx, qx[i]);
        miny = fmin(miny, qy[i]);
        maxy = fmax(maxy, qy[i]);
    }
    /* Inclusive bounds: corners at 10 and 110 cover pixels 10..109. */
    int x0 = (int) floor(minx), y0 = (int) floor(miny);
    int x1 = (int) ceil(maxx) - 1, y1 = (int) ceil(maxy) - 1;
    if (x1 < x0) {
        x1 = x0;
    }
    if (y1 < y0) {
        y1 = y0;
    }
    int ow = x1 - x0 + 1, oh = y1 - y0 + 1;
    jfloat region[4] = {(jfloat) x0, (jfloat) y0, (jfloat) x1, (jfloat) y1};
    (*env)->SetFloatArrayRegion(env, out_region, 0, 4, region);

    Homography m;
    unsigned char *out = calloc((size_t) ow * (size_t) oh, 4);
    if (!out) {
        free(src);
        return NULL;
    }
    if (square_to_quad(qx, qy, &m) == 0) {
        /* Inverse of [[a b c] [d e f] [g h 1]] by its adjugate. */
        double A = m.e - m.f * m.h, B = m.c * m.h - m.b, C = m.b * m.f - m.c * m.e;
        double D = m.f * m.g - m.d, E = m.a - m.c * m.g, F = m.c * m.d - m.a * m.f;
        double G = m.d * m.h - m.e * m.g, H = m.b * m.g - m.a * m.h, I = m.a * m.e - m.b * m.d;
        double tw = tex_right - tex_left, th = tex_bottom - tex_top;
        for (int y = 0; y < oh; y++) {
            for (int x = 0; x < ow; x++) {
                double X = x0 + x + 0.5, Y = y0 + y + 0.5;
                double w = G * X + H * Y + I;
                if (fabs(w) < 1e-12) {
                    continue;
                }
                double u = (A * X + B * Y + C) / w, v = (D * X + E * Y + F) / w;
                if (u < 0 || u > 1 || v < 0 || v > 1) {
                    continue;
                }
                double sx = tex_left + u * tw - 0.5, sy = tex_top + v * th - 0.5;
                int ix = (int) floor(sx), iy = (int) floor(sy);
                double fx = sx - ix, fy = sy - iy;
                uint32_t p00 = pixel_at(src, sw, sh, ix, iy), p10 = pixel_at(src, sw, sh, ix + 1, iy);
                uint32_t p01 = pixel_at(src, sw, sh, ix, iy + 1), p11 = pixel_at(src, sw, sh, ix + 1, iy + 1);
                double ch[4];
                for (int k = 0; k < 4; k++) {
                    int shift = 24 - k * 8; /* a, r, g, b */
                    double c00 = (p00 >> shift) & 0xff, c10 = (p10 >> shift) & 0xff;
                    double c01 = (p01 >> shift) & 0xff, c11 = (p11 >> shift) & 0xff;
                    ch[k] = (c00 * (1 - fx) + c10 * fx) * (1 - fy) + (c01 * (1 - fx) + c11 * fx) * fy;
                }
                double alpha = ch[0] / 255.0;
                unsigned char *o = out + ((size_t) y * ow + x) * 4;
                o[0] = (unsigned char) lround(ch[1] * alpha);
                o[1] = (unsigned char) lround(ch[2] * alpha);
                o[2] = (unsigned char) lround(ch[3] * alpha);
                o[3] = (unsigned char) lround(ch[0]);
            }
        }
    }
    free(src);
    jsize len = ow * oh * 4;
    jbyteArray r = (*env)->NewByteArray(env, len);
    if (r) {
        (*env)->SetByteArrayRegion(env, r, 0, len, (jbyte *) out);
    }
    free(out);
    return r;
}
