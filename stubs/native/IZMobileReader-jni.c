/*
 * Stand-in for the OCR engine (libIZMobileReader-jni): the natives of
 * com.quariro.izmobilereader.IZMobileReaderJNI that the app calls. It reads no text. Every call answers
 * MR_SUCCESS, and where the caller goes on with an output, the output is computed from the input:
 *  - findEdgePoints: the card's corners are the guide rectangle's corners (the whole image when the
 *    guide is empty), top-left, top-right, bottom-right, bottom-left;
 *  - transformPerspective: the input's pixels inside the rectangle bounding the four points;
 *  - recognize: the input's pixels inside the guide rectangle, with no fields, typed with the domain
 *    last set by setDomain;
 *  - analyzeOcrSuitability: a sharpness score 0..100 (mean brightness step between neighbouring pixels).
 * The callers pass (format, image, image length, width, height, ...); the image's format follows from its
 * length: width*height*4 bytes R,G,B,A; at least width*height*3/2 bytes NV21; at least width*height bytes
 * grey. Output images are R,G,B,A bytes. The reader's state (its domain) is kept in mNativeReader.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MR_SUCCESS 0
#define ERR_MR_INVALID_PARAMS ((jint) 0x81030003)
#define ERR_MR_NOT_INITIALIZED_YET ((jint) 0x81030002)

typedef struct {
    int domain;
} Reader;

typedef struct {
    int left, top, right, bottom;
} Box;

static Reader *get_reader(JNIEnv *env, jobject self)
{
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mNativeReader", "J");
    return (Reader *) (intptr_t) (*env)->GetLongField(env, self, fid);
}

static void set_reader(JNIEnv *env, jobject self, Reader *reader)
{
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mNativeReader", "J");
    (*env)->SetLongField(env, self, fid, (jlong) (intptr_t) reader);
}

static unsigned char clamp(int v)
{
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* The image as R,G,B,A bytes (malloc'd), or NULL when it is too short for width x height. */
static unsigned char *to_rgba(JNIEnv *env, jbyteArray img, jint len, jint w, jint h)
{
    if (img == NULL || w <= 0 || h <= 0) {
        return NULL;
    }
    long px = (long) w * h;
    jsize n = (*env)->GetArrayLength(env, img);
    if (len > n) {
        len = n;
    }
    if (len < px) {
        return NULL;
    }
    unsigned char *out = malloc(px * 4);
    jbyte *in = (*env)->GetByteArrayElements(env, img, NULL);
    const unsigned char *s = (const unsigned char *) in;
    for (long i = 0; i < px; i++) {
        int x = i % w, y = i / w;
        unsigned char *d = out + i * 4;
        if (len >= px * 4) {
            memcpy(d, s + i * 4, 4);
        } else if (len >= px * 3 / 2) {
            long vu = px + (long) (y / 2) * w + (x / 2) * 2;
            int luma = s[i], v = 0, u = 0;
            if (vu + 1 < len) {
                v = s[vu] - 128;
                u = s[vu + 1] - 128;
            }
            d[0] = clamp(luma + (1402 * v) / 1000);
            d[1] = clamp(luma - (344 * u + 714 * v) / 1000);
            d[2] = clamp(luma + (1772 * u) / 1000);
            d[3] = 255;
        } else {
            d[0] = d[1] = d[2] = s[i];
            d[3] = 255;
        }
    }
    (*env)->ReleaseByteArrayElements(env, img, in, JNI_ABORT);
    return out;
}

static Box read_rect(JNIEnv *env, jobject rect)
{
    Box b = {0, 0, 0, 0};
    if (rect != NULL) {
        jclass c = (*env)->GetObjectClass(env, rect);
        b.left = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, c, "left", "I"));
        b.top = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, c, "top", "I"));
        b.right = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, c, "right", "I"));
        b.bottom = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, c, "bottom", "I"));
    }
    return b;
}

/* The box limited to the image; an empty box means the whole image. */
static Box clip(Box b, int w, int h)
{
    if (b.right <= b.left || b.bottom <= b.top) {
        Box whole = {0, 0, w, h};
        return whole;
    }
    b.left = b.left < 0 ? 0 : (b.left > w ? w : b.left);
    b.right = b.right < b.left ? b.left : (b.right > w ? w : b.right);
    b.top = b.top < 0 ? 0 : (b.top > h ? h : b.top);
    b.bottom = b.bottom < b.top ? b.top : (b.bottom > h ? h : b.bottom);
    return b;
}

/* Writes the box's pixels of an R,G,B,A image into the result's rgbData, rgbDataLen, rgbWidth and rgbHeight. */
static jint set_rgb(JNIEnv *env, jobject result, const unsigned char *rgba, int w, Box b)
{
    int cw = b.right - b.left, ch = b.bottom - b.top;
    if (cw <= 0 || ch <= 0) {
        return ERR_MR_INVALID_PARAMS;
    }
    jbyteArray data = (*env)->NewByteArray(env, cw * ch * 4);
    for (int y = 0; y < ch; y++) {
        (*env)->SetByteArrayRegion(env, data, y * cw * 4, cw * 4,
                                   (const jbyte *) (rgba + ((long) (b.top + y) * w + b.left) * 4));
    }
    jclass c = (*env)->GetObjectClass(env, result);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, c, "rgbData", "[B"), data);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "rgbDataLen", "I"), cw * ch * 4);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "rgbWidth", "I"), cw);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "rgbHeight", "I"), ch);
    return MR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_quariro_izmobilereader_IZMobileReaderJNI_init(JNIEnv *env, jobject self, jobject context)
{
    if (get_reader(env, self) == NULL) {
        set_reader(env, self, calloc(1, sizeof(Reader)));
    }
    return MR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_quariro_izmobilereader_IZMobileReaderJNI_release(JNIEnv *env, jobject self)
{
    free(get_reader(env, self));
    set_reader(env, self, NULL);
    return MR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_quariro_izmobilereader_IZMobileReaderJNI_setDomain(JNIEnv *env, jobject self,
        jint domain, jobject domainFiles, jobject charCandidates)
{
    Reader *reader = get_reader(env, self);
    if (reader == NULL) {
        return ERR_MR_NOT_INITIALIZED_YET;
    }
    reader->domain = domain;
    return MR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_quariro_izmobilereader_IZMobileReaderJNI_setLanguageCode(JNIEnv *env, jobject self,
        jint domain, jint languageCode)
{
    return MR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_quariro_izmobilereader_IZMobileReaderJNI_setConfigurations(JNIEnv *env, jobject self,
        jint domain, jint fieldCode, jstring config)
{
    return MR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_quariro_izmobilereader_IZMobileReaderJNI_analyzeOcrSuitability(JNIEnv *env, jobject self,
        jint format, jbyteArray img, jint len, jint w, jint h)
{
    unsigned char *rgba = to_rgba(env, img, len, w, h);
    if (rgba == NULL) {
        return 0;
    }
    long sum = 0;
    for (long i = 0; i < (long) w * h; i++) {
        if (i % w != 0) {
            const unsigned char *p = rgba + i * 4, *q = p - 4;
            int step = (p[0] + p[1] + p[2]) / 3 - (q[0] + q[1] + q[2]) / 3;
            sum += step < 0 ? -step : step;
        }
    }
    free(rgba);
    long score = w > 1 ? sum * 4 / ((long) (w - 1) * h) : 0;
    return score > 100 ? 100 : (jint) score;
}

JNIEXPORT jint JNICALL Java_com_quariro_izmobilereader_IZMobileReaderJNI_findEdgePoints(JNIEnv *env, jobject self,
        jint format, jbyteArray img, jint len, jint w, jint h, jobject guide, jobject cardRelPos, jobject margin,
        jobjectArray points)
{
    if (img == NULL || w <= 0 || h <= 0 || points == NULL || (*env)->GetArrayLength(env, points) < 4) {
        return ERR_MR_INVALID_PARAMS;
    }
    Box b = clip(read_rect(env, guide), w, h);
    int xs[4] = {b.left, b.right, b.right, b.left};
    int ys[4] = {b.top, b.top, b.bottom, b.bottom};
    jclass pointClass = (*env)->FindClass(env, "android/graphics/Point");
    jmethodID ctor = (*env)->GetMethodID(env, pointClass, "<init>", "(II)V");
    for (int i = 0; i < 4; i++) {
        jobject p = (*env)->NewObject(env, pointClass, ctor, xs[i], ys[i]);
        (*env)->SetObjectArrayElement(env, points, i, p);
        (*env)->DeleteLocalRef(env, p);
    }
    return MR_SUCCESS;
}

JNIEXPORT jint JNICALL
Java_com_quariro_izmobilereader_IZMobileReaderJNI_transformPerspective__I_3BIII_3Landroid_graphics_Point_2Lcom_quariro_izmobilereader_IZMobileReaderResultRgb_2(
        JNIEnv *env, jobject self, jint format, jbyteArray img, jint len, jint w, jint h, jobjectArray points,
        jobject result)
{
    if (points == NULL || result == NULL || (*env)->GetArrayLength(env, points) < 4) {
        return ERR_MR_INVALID_PARAMS;
    }
    Box b = {w, h, 0, 0};
    for (int i = 0; i < 4; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, points, i);
        if (p == NULL) {
            return ERR_MR_INVALID_PARAMS;
        }
        jclass c = (*env)->GetObjectClass(env, p);
        int x = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "x", "I"));
        int y = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "y", "I"));
        b.left = x < b.left ? x : b.left;
        b.right = x > b.right ? x : b.right;
        b.top = y < b.top ? y : b.top;
        b.bottom = y > b.bottom ? y : b.bottom;
    }
    unsigned char *rgba = to_rgba(env, img, len, w, h);
    if (rgba == NULL || b.right <= b.left || b.bottom <= b.top) {
        free(rgba);
        return ERR_MR_INVALID_PARAMS;
    }
    jint ret = set_rgb(env, result, rgba, w, clip(b, w, h));
    free(rgba);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_quariro_izmobilereader_IZMobileReaderJNI_recognize(JNIEnv *env, jobject self,
        jint format, jbyteArray img, jint len, jint w, jint h, jobject guide, jint angle, jobject result)
{
    Reader *reader = get_reader(env, self);
    unsigned char *rgba = to_rgba(env, img, len, w, h);
    if (rgba == NULL || result == NULL) {
        free(rgba);
        return ERR_MR_INVALID_PARAMS;
    }
    jint ret = set_rgb(env, result, rgba, w, clip(read_rect(env, guide), w, h));
    free(rgba);
    jclass c = (*env)->GetObjectClass(env, result);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "type", "I"), reader != NULL ? reader->domain : 0);
    return ret;
}
