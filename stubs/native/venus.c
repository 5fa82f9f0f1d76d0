/*
 * venus.c - stand-in for the native library "venus" (libvenus.so).
 *
 * The real library shipped with the app is not available. It detected faces with OpenCV cascade
 * classifiers and computed facial landmarks. This replacement implements the same two JNI entry
 * points of com.lorrolin.makeupmodule.algorithm.Feature with a simple, dependency-free method:
 *
 *  - nativeDetectFace: classifies skin-coloured pixels with a classic RGB rule, takes the box of
 *    skin pixels (longest run of rows, then of columns, whose skin count passes a threshold) and
 *    places the 29 landmarks used by Makeup at fixed proportions inside that box (a roughly
 *    frontal face). The cascade path arguments are ignored. No face gives an empty PointF[].
 *  - nativeGetSymmetryAxis: two points of the vertical mid line of the landmarks.
 *
 * Landmark order (image pixel coordinates, "left" = smaller x):
 *   0-3 left eyebrow (outer to inner), 4-7 right eyebrow (inner to outer),
 *   8-11 left eye: outer corner, top, inner corner, bottom,
 *   12-15 right eye: inner corner, top, outer corner, bottom,
 *   16 left iris centre, 17 right iris centre, 18 nose bridge, 19 nose tip,
 *   20 left cheek centre, 21 right cheek centre,
 *   22 mouth left corner, 23 upper lip top, 24 mouth right corner, 25 lower lip bottom,
 *   26 mouth centre, 27 chin, 28 forehead centre.
 *
 * Plain C99, needs only jni.h. Build:
 *   gcc -O2 -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libvenus.so stubs/native/venus.c
 */
#include <jni.h>
#include <stdlib.h>

#define LANDMARK_COUNT 29
#define MIN_FACE_SIZE 20
/* at least 2% of the image must be skin */
#define MIN_SKIN_PERCENT 2
/* buffer size (pixels) for reading the bitmap a few rows at a time */
#define CHUNK_PIXELS 262144

/* Landmark positions as fractions of the face box (x across, y down). */
static const float LANDMARKS[LANDMARK_COUNT][2] = {
    {0.18f, 0.31f}, {0.25f, 0.28f}, {0.33f, 0.28f}, {0.41f, 0.30f}, /* left brow */
    {0.59f, 0.30f}, {0.67f, 0.28f}, {0.75f, 0.28f}, {0.82f, 0.31f}, /* right brow */
    {0.20f, 0.40f}, {0.30f, 0.37f}, {0.40f, 0.40f}, {0.30f, 0.43f}, /* left eye */
    {0.60f, 0.40f}, {0.70f, 0.37f}, {0.80f, 0.40f}, {0.70f, 0.43f}, /* right eye */
    {0.30f, 0.40f}, {0.70f, 0.40f},                                 /* irises */
    {0.50f, 0.42f}, {0.50f, 0.60f},                                 /* nose bridge, tip */
    {0.25f, 0.62f}, {0.75f, 0.62f},                                 /* cheeks */
    {0.35f, 0.78f}, {0.50f, 0.74f}, {0.65f, 0.78f}, {0.50f, 0.83f}, /* mouth */
    {0.50f, 0.78f},                                                 /* mouth centre */
    {0.50f, 0.97f}, {0.50f, 0.08f}                                  /* chin, forehead */
};

static int is_skin(jint argb) {
    int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
    int mx = r > g ? (r > b ? r : b) : (g > b ? g : b);
    int mn = r < g ? (r < b ? r : b) : (g < b ? g : b);
    return r > 95 && g > 40 && b > 20 && mx - mn > 15 && abs(r - g) > 15 && r > g && r > b;
}

/* Longest run of entries with count >= max(2, max/5); returns 0 if none. */
static int longest_run(const int *count, int n, int *start, int *end) {
    int mx = 0, i, best = 0, runStart = -1;
    for (i = 0; i < n; i++) {
        if (count[i] > mx) mx = count[i];
    }
    int threshold = mx / 5 > 2 ? mx / 5 : 2;
    for (i = 0; i <= n; i++) {
        if (i < n && count[i] >= threshold) {
            if (runStart < 0) runStart = i;
        } else if (runStart >= 0) {
            if (i - runStart > best) {
                best = i - runStart;
                *start = runStart;
                *end = i - 1;
            }
            runStart = -1;
        }
    }
    return best;
}

static jobjectArray new_points(JNIEnv *env, const float *xy, int n) {
    jclass cls = (*env)->FindClass(env, "android/graphics/PointF");
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(FF)V");
    if (ctor == NULL) return NULL;
    jobjectArray result = (*env)->NewObjectArray(env, n, cls, NULL);
    if (result == NULL) return NULL;
    for (int i = 0; i < n; i++) {
        jobject p = (*env)->NewObject(env, cls, ctor, (jfloat) xy[2 * i], (jfloat) xy[2 * i + 1]);
        if (p == NULL) return NULL;
        (*env)->SetObjectArrayElement(env, result, i, p);
        (*env)->DeleteLocalRef(env, p);
    }
    return result;
}

JNIEXPORT jobjectArray JNICALL
Java_com_lorrolin_makeupmodule_algorithm_Feature_nativeDetectFace(JNIEnv *env, jclass clazz,
        jobject photo, jstring faceCascade, jstring eyeCascade) {
    (void) clazz;
    (void) faceCascade; /* cascades are not used by this stand-in */
    (void) eyeCascade;
    if (photo == NULL) return new_points(env, NULL, 0);

    jclass bitmapClass = (*env)->GetObjectClass(env, photo);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL) return NULL;
    jint w = (*env)->CallIntMethod(env, photo, getWidth);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jint h = (*env)->CallIntMethod(env, photo, getHeight);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (w < MIN_FACE_SIZE || h < MIN_FACE_SIZE) return new_points(env, NULL, 0);

    unsigned char *mask = malloc((size_t) w * (size_t) h);
    int *rowCount = calloc((size_t) h, sizeof(int));
    int *colCount = calloc((size_t) w, sizeof(int));
    int rowsPerChunk = CHUNK_PIXELS / w > 0 ? CHUNK_PIXELS / w : 1;
    if (rowsPerChunk > h) rowsPerChunk = h;
    jintArray buffer = (*env)->NewIntArray(env, w * rowsPerChunk);
    jobjectArray result = NULL;
    long skinTotal = 0;
    if (mask == NULL || rowCount == NULL || colCount == NULL || buffer == NULL) goto done;

    /* classify every pixel, reading a few rows per getPixels call */
    for (int y0 = 0; y0 < h; y0 += rowsPerChunk) {
        int rows = y0 + rowsPerChunk <= h ? rowsPerChunk : h - y0;
        (*env)->CallVoidMethod(env, photo, getPixels, buffer, 0, w, 0, y0, w, rows);
        if ((*env)->ExceptionCheck(env)) goto done;
        jint *px = (*env)->GetIntArrayElements(env, buffer, NULL);
        if (px == NULL) goto done;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < w; x++) {
                unsigned char s = (unsigned char) is_skin(px[y * w + x]);
                mask[(size_t) (y0 + y) * w + x] = s;
                rowCount[y0 + y] += s;
                skinTotal += s;
            }
        }
        (*env)->ReleaseIntArrayElements(env, buffer, px, JNI_ABORT);
    }

    int top = 0, bottom = -1, left = 0, right = -1;
    int found = skinTotal * 100 >= (long) w * h * MIN_SKIN_PERCENT
            && longest_run(rowCount, h, &top, &bottom) > 0;
    if (found) {
        for (int y = top; y <= bottom; y++) {
            for (int x = 0; x < w; x++) colCount[x] += mask[(size_t) y * w + x];
        }
        found = longest_run(colCount, w, &left, &right) > 0;
    }
    int bw = right - left + 1, bh = bottom - top + 1;
    if (!found || bw < MIN_FACE_SIZE || bh < MIN_FACE_SIZE) {
        result = new_points(env, NULL, 0);
        goto done;
    }
    /* a visible neck makes the skin box too tall; a face is at most ~1.4 times its width */
    if (bh > bw * 7 / 5) bh = bw * 7 / 5;

    float xy[2 * LANDMARK_COUNT];
    for (int i = 0; i < LANDMARK_COUNT; i++) {
        xy[2 * i] = left + LANDMARKS[i][0] * bw;
        xy[2 * i + 1] = top + LANDMARKS[i][1] * bh;
    }
    result = new_points(env, xy, LANDMARK_COUNT);

done:
    free(mask);
    free(rowCount);
    free(colCount);
    if (buffer != NULL) (*env)->DeleteLocalRef(env, buffer);
    return result;
}

JNIEXPORT jobjectArray JNICALL
Java_com_lorrolin_makeupmodule_algorithm_Feature_nativeGetSymmetryAxis(JNIEnv *env, jclass clazz,
        jobjectArray face) {
    (void) clazz;
    float xy[4] = {0, 0, 0, 0};
    jsize n = face != NULL ? (*env)->GetArrayLength(env, face) : 0;
    jclass cls = (*env)->FindClass(env, "android/graphics/PointF");
    if (cls == NULL) return NULL;
    jfieldID fx = (*env)->GetFieldID(env, cls, "x", "F");
    jfieldID fy = (*env)->GetFieldID(env, cls, "y", "F");
    if (fx == NULL || fy == NULL) return NULL;
    double sumX = 0;
    int used = 0;
    for (jsize i = 0; i < n; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, face, i);
        if (p == NULL) continue;
        float x = (*env)->GetFloatField(env, p, fx);
        float y = (*env)->GetFloatField(env, p, fy);
        (*env)->DeleteLocalRef(env, p);
        sumX += x;
        if (used == 0 || y < xy[1]) xy[1] = y;
        if (used == 0 || y > xy[3]) xy[3] = y;
        used++;
    }
    if (used > 0) {
        xy[0] = xy[2] = (float) (sumX / used);
    }
    /* start at the top of the face, end at the bottom */
    return new_points(env, xy, 2);
}
