/*
 * Stand-in for the native media engine libvqsmCollabo, which is not part of the first commit.
 * Plain C over JNI, with only the native methods the Java code calls. Nothing goes over a
 * network: the engine loops its traffic back inside this process.
 *  - Sound: CCapSound_old appends the microphone's samples to a ring; each CPlaySound player
 *    reads them back from its own read position, so the room plays what the microphone took.
 *  - Video: CameraPreview converts NV21 preview frames to ARGB; the frame it sends is what the
 *    receive views (GL20VideoRenderer, GLVideoSurfaceView, VideoSurfaceView) copy out.
 *  - Whiteboard: the send calls take their data; isAdmin answers from jniinit; trancatePic and
 *    whitebackgroundPic transform the pixels they are given.
 *  - Traffic: bytes and frames sent and received (per player) are counted, in total and over
 *    the last second, for the conference screen (stat_value at the bottom).
 * The first jniinit sets the state up and the last jniend frees it. One mutex guards it, since
 * several threads call in. Every array access is clamped to the array, so no call leaves a Java
 * exception pending.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI(type, cls, name) JNIEXPORT type JNICALL Java_jp_co_pelnevan_vqscollabo_nc51_bis1_##cls##_##name

#define RING_SAMPLES 65536 /* microphone ring: about 3 s of mono 16-bit at 22050 Hz */
#define PLAYERS 16         /* player indices / receive view numbers 0..15 */
#define VIEWS 32           /* receive views alive at once */
#define PEAK_LOUD 1000     /* a block read back is loud when a sample's magnitude passes this */
#define NEAR_WHITE 0xF0    /* trancatePic: R, G and B all at least this is white */
#define BUCKETS 10         /* per-second figures: ten buckets of 100 ms */

/* What the engine counts. The *_SENT kinds are this engine's own and have no player. */
enum stat_kind {
    ST_AUDIO_BYTES_SENT,  /* RingBuffCapAudioWrite: samples * 2 */
    ST_VIDEO_BYTES_SENT,  /* RGB2BGRSend: pixels * 3, the size of the BGR frame */
    ST_VIDEO_FRAMES_SENT,
    ST_WB_BYTES_SENT,     /* whiteboard send calls: their message size */
    ST_AUDIO_BYTES_RECV,  /* per CPlaySound index: getSndData's byte count */
    ST_VIDEO_BYTES_RECV,  /* per view number: copydata's pixels * 3 */
    ST_VIDEO_FRAMES_RECV,
    ST_KINDS
};

struct counter { jlong total, sum[BUCKETS], slot[BUCKETS]; };
struct buf { void *p; int cap; };

struct engine {
    int cap_on, cam_on, wb_on, audio_only;
    short *ring;                 /* microphone samples while CCapSound_old is set up */
    unsigned long long written;  /* samples written so far */
    struct { int on, peak; unsigned long long read; } player[PLAYERS];
    struct buf frame;            /* last frame sent: frame_n ARGB ints */
    int frame_n;
    struct buf yuv, rgb;         /* CameraPreview's conversion buffers */
    struct { jweak obj; int no; } view[VIEWS];
    int wb_my_no;
    char *wb_path;               /* setPreOpenFilePath_Now */
    struct counter stat[ST_KINDS][PLAYERS];
};

static struct engine *E;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void stat_add(int kind, int player, jlong v);

static struct engine *engine_get(void)
{
    if (!E)
        E = calloc(1, sizeof *E);
    return E;
}

/* Frees the state once no part uses it any more. */
static void engine_put(void)
{
    int i;
    if (!E || E->cap_on || E->cam_on || E->wb_on)
        return;
    for (i = 0; i < PLAYERS; i++)
        if (E->player[i].on)
            return;
    for (i = 0; i < VIEWS; i++)
        if (E->view[i].obj)
            return;
    free(E->ring);
    free(E->frame.p);
    free(E->yuv.p);
    free(E->rgb.p);
    free(E->wb_path);
    free(E);
    E = NULL;
}

static int reserve(struct buf *b, int n, size_t unit)
{
    void *p;
    if (n <= b->cap)
        return 1;
    if (!(p = realloc(b->p, (size_t)n * unit)))
        return 0;
    b->p = p;
    b->cap = n;
    return 1;
}

static void release(struct buf *b) { free(b->p); b->p = NULL; b->cap = 0; }
static jsize alen(JNIEnv *env, jarray a) { return a ? (*env)->GetArrayLength(env, a) : 0; }
static int clampn(long long n, long long max) { return n < 0 ? 0 : (int)(n > max ? max : n); }
static int min(int a, int b) { return a < b ? a : b; }

/* ---- Sound: CCapSound_old writes the ring, CPlaySound players read it back ---- */

JNI(jint, CCapSound_1old, jniinit)(JNIEnv *env, jobject thiz)
{
    int i, ret = -1;
    pthread_mutex_lock(&lock);
    if (engine_get() && (E->ring || (E->ring = calloc(RING_SAMPLES, sizeof(short))))) {
        E->cap_on = 1;
        for (i = 0; i < PLAYERS; i++)
            E->player[i].read = E->written;  /* players start with what comes next */
        ret = 0;
    }
    engine_put();
    pthread_mutex_unlock(&lock);
    return ret;
}

/* offset is the block size (4096), not an index into the buffer: it is not used. */
JNI(jint, CCapSound_1old, RingBuffCapAudioWrite)(JNIEnv *env, jobject thiz, jshortArray buf, jint size, jint offset)
{
    int n = min(clampn(size, alen(env, buf)), RING_SAMPLES), pos, first;
    pthread_mutex_lock(&lock);
    if (E && E->ring && n > 0) {
        pos = (int)(E->written % RING_SAMPLES);
        first = min(n, RING_SAMPLES - pos);
        (*env)->GetShortArrayRegion(env, buf, 0, first, E->ring + pos);
        (*env)->GetShortArrayRegion(env, buf, first, n - first, E->ring);
        E->written += n;
        stat_add(ST_AUDIO_BYTES_SENT, 0, 2LL * n);
    } else {
        n = 0;
    }
    pthread_mutex_unlock(&lock);
    return n;
}

JNI(jint, CCapSound_1old, jniend)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (E) {
        E->cap_on = 0;
        free(E->ring);
        E->ring = NULL;
        engine_put();
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNI(jint, CPlaySound, jniinit)(JNIEnv *env, jobject thiz, jint index)
{
    int ret = -1;
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < PLAYERS && engine_get()) {
        E->player[index].on = 1;
        E->player[index].read = E->written;
        E->player[index].peak = 0;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, CPlaySound, jniend)(JNIEnv *env, jobject thiz, jint index)
{
    pthread_mutex_lock(&lock);
    if (E && index >= 0 && index < PLAYERS) {
        E->player[index].on = 0;
        engine_put();
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Copies up to len samples this player has not read yet into dst and zeroes the rest of
   dst[0..len). Returns the count in bytes (2 per sample): the caller halves it. */
JNI(jint, CPlaySound, getSndData)(JNIEnv *env, jobject thiz, jint index, jshortArray dst, jint len)
{
    static const short zeros[1024];
    int cap = clampn(len, alen(env, dst)), n = 0, i, j, pos, part, peak = 0;
    pthread_mutex_lock(&lock);
    if (E && E->ring && index >= 0 && index < PLAYERS && E->player[index].on) {
        unsigned long long *rd = &E->player[index].read;
        if (E->written - *rd > RING_SAMPLES)
            *rd = E->written - RING_SAMPLES;  /* fell behind: the oldest samples are gone */
        n = clampn((long long)(E->written - *rd), cap);
        for (i = 0; i < n; i += part) {
            pos = (int)((*rd + i) % RING_SAMPLES);
            part = min(n - i, RING_SAMPLES - pos);
            (*env)->SetShortArrayRegion(env, dst, i, part, E->ring + pos);
            for (j = pos; j < pos + part; j++)
                peak = abs(E->ring[j]) > peak ? abs(E->ring[j]) : peak;
        }
        *rd += n;
        if (n > 0) {
            E->player[index].peak = peak;
            stat_add(ST_AUDIO_BYTES_RECV, index, 2LL * n);
        }
    }
    pthread_mutex_unlock(&lock);
    for (i = n; i < cap; i += part) {
        part = min(cap - i, 1024);
        (*env)->SetShortArrayRegion(env, dst, i, part, zeros);
    }
    return 2 * n;
}

/* Whether the last block this player read was loud. */
JNI(jboolean, CPlaySound, checkPlayVolPeek)(JNIEnv *env, jobject thiz, jint index)
{
    jboolean loud = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (E && index >= 0 && index < PLAYERS && E->player[index].on)
        loud = E->player[index].peak > PEAK_LOUD;
    pthread_mutex_unlock(&lock);
    return loud;
}

/* ---- Video: CameraPreview converts and sends, the receive views copy the frame sent ---- */

JNI(jint, CameraPreview, jniinit)(JNIEnv *env, jobject thiz)
{
    int ret = -1;
    pthread_mutex_lock(&lock);
    if (engine_get()) {
        E->cam_on = 1;
        E->audio_only = 0;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(void, CameraPreview, freeCameraBuf)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (E) {
        release(&E->yuv);
        release(&E->rgb);
    }
    pthread_mutex_unlock(&lock);
}

JNI(void, CameraPreview, freeSendBuf)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (E) {
        release(&E->frame);
        E->frame_n = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNI(jint, CameraPreview, jniend)(JNIEnv *env, jobject thiz)
{
    Java_jp_co_pelnevan_vqscollabo_nc51_bis1_CameraPreview_freeCameraBuf(env, thiz);
    Java_jp_co_pelnevan_vqscollabo_nc51_bis1_CameraPreview_freeSendBuf(env, thiz);
    pthread_mutex_lock(&lock);
    if (E) {
        E->cam_on = 0;
        engine_put();
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* No video will come: the receivers stop showing the last frame. */
JNI(void, CameraPreview, sendAudioOnly)(JNIEnv *env, jobject thiz, jint iCamMute)
{
    pthread_mutex_lock(&lock);
    if (E) {
        E->audio_only = iCamMute;
        if (iCamMute)
            E->frame_n = 0;
    }
    pthread_mutex_unlock(&lock);
}

static unsigned clamp255(int v) { return v < 0 ? 0 : v > 255 ? 255 : (unsigned)v; }

/* NV21 (w*h Y bytes, then interleaved V,U for each 2x2 block) to opaque ARGB, BT.601 video
   range, into dst as a w x h image with stride w. The caller's view rotates and crops, so
   iRotate, iPaddingLeft, w2 and h2 are not used. Missing chroma counts as grey. */
JNI(void, CameraPreview, YV212RGB)(JNIEnv *env, jobject thiz, jbyteArray src, jint len, jint w, jint h,
                                   jint iRotate, jintArray dst, jint iPaddingLeft, jint w2, jint h2)
{
    int srcn = clampn(len, alen(env, src)), n = 0, x, y, i;
    long long px = (long long)w * h;
    if (w > 0 && h > 0)
        n = clampn(px, alen(env, dst));
    pthread_mutex_lock(&lock);
    if (n > 0 && E && E->cam_on && reserve(&E->yuv, srcn, 1) && reserve(&E->rgb, n, sizeof(jint))) {
        unsigned char *yuv = E->yuv.p;
        jint *rgb = E->rgb.p;
        if (srcn > 0)
            (*env)->GetByteArrayRegion(env, src, 0, srcn, (jbyte *)yuv);
        for (i = 0, y = 0; y < h && i < n; y++) {
            for (x = 0; x < w && i < n; x++, i++) {
                long long ci = px + (long long)(y / 2) * w + (x & ~1);
                int c = 298 * ((i < srcn ? yuv[i] : 16) - 16);
                int v = (ci < srcn ? yuv[ci] : 128) - 128;
                int u = (ci + 1 < srcn ? yuv[ci + 1] : 128) - 128;
                rgb[i] = (jint)(0xFF000000u | clamp255((c + 409 * v + 128) >> 8) << 16
                                | clamp255((c - 100 * u - 208 * v + 128) >> 8) << 8
                                | clamp255((c + 516 * u + 128) >> 8));
            }
        }
        (*env)->SetIntArrayRegion(env, dst, 0, n, rgb);
    }
    pthread_mutex_unlock(&lock);
}

/* Takes the fw x fh ARGB frame to send; it becomes the frame the receive views show. */
JNI(void, CameraPreview, RGB2BGRSend)(JNIEnv *env, jobject thiz, jintArray src, jint len, jint fw, jint fh)
{
    int n = 0;
    if (fw > 0 && fh > 0)
        n = clampn(len < (long long)fw * fh ? len : (long long)fw * fh, alen(env, src));
    pthread_mutex_lock(&lock);
    if (n > 0 && E && E->cam_on && !E->audio_only && reserve(&E->frame, n, sizeof(jint))) {
        (*env)->GetIntArrayRegion(env, src, 0, n, E->frame.p);
        E->frame_n = n;
        stat_add(ST_VIDEO_BYTES_SENT, 0, 3LL * n);
        stat_add(ST_VIDEO_FRAMES_SENT, 0, 1);
    }
    pthread_mutex_unlock(&lock);
}

/* The three receive views share these. jniinit(no) records which view has which number, so
   that copydata can count what each receives. Called with the mutex held. */
static int view_find(JNIEnv *env, jobject thiz)
{
    int i;
    for (i = 0; E && i < VIEWS; i++)
        if (E->view[i].obj && (*env)->IsSameObject(env, E->view[i].obj, thiz))
            return i;
    return -1;
}

static jint view_init(JNIEnv *env, jobject thiz, jint no)
{
    int i = -1;
    pthread_mutex_lock(&lock);
    if (no >= 0 && no < PLAYERS && engine_get() && (i = view_find(env, thiz)) < 0) {
        for (i = 0; i < VIEWS && E->view[i].obj; i++)
            ;
        if (i == VIEWS || !(E->view[i].obj = (*env)->NewWeakGlobalRef(env, thiz)))
            i = -1;
    }
    if (i >= 0)
        E->view[i].no = no;
    engine_put();
    pthread_mutex_unlock(&lock);
    return i >= 0 ? 0 : -1;
}

static jint view_end(JNIEnv *env, jobject thiz)
{
    int i;
    pthread_mutex_lock(&lock);
    if ((i = view_find(env, thiz)) >= 0) {
        (*env)->DeleteWeakGlobalRef(env, E->view[i].obj);
        E->view[i].obj = NULL;
        engine_put();
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Copies the frame sent into dst[0..) when there is one; otherwise src[off..off+size) when that
   lies inside both arrays; otherwise nothing. */
static void view_copy(JNIEnv *env, jobject thiz, jintArray src, jintArray dst, jint off, jint size)
{
    int n = 0, i;
    jint *tmp;
    pthread_mutex_lock(&lock);
    if (E && E->frame_n > 0) {
        n = clampn(min(size, E->frame_n), alen(env, dst));
        if (n > 0)
            (*env)->SetIntArrayRegion(env, dst, 0, n, E->frame.p);
    } else if (src && dst && off >= 0 && size > 0 && (long long)off + size <= alen(env, src)
               && size <= alen(env, dst) && (tmp = malloc((size_t)size * sizeof(jint)))) {
        (*env)->GetIntArrayRegion(env, src, off, size, tmp);
        (*env)->SetIntArrayRegion(env, dst, 0, size, tmp);
        free(tmp);
        n = size;
    }
    if (n > 0 && (i = view_find(env, thiz)) >= 0) {
        stat_add(ST_VIDEO_BYTES_RECV, E->view[i].no, 3LL * n);
        stat_add(ST_VIDEO_FRAMES_RECV, E->view[i].no, 1);
    }
    pthread_mutex_unlock(&lock);
}

#define VIEW_NATIVES(cls)                                                                         \
    JNI(jint, cls, jniinit)(JNIEnv *env, jobject thiz, jint no) { return view_init(env, thiz, no); } \
    JNI(jint, cls, jniend)(JNIEnv *env, jobject thiz, jint no) { return view_end(env, thiz); }       \
    JNI(void, cls, copydata)(JNIEnv *env, jobject thiz, jintArray src, jintArray dst, jint off, jint n) \
    {                                                                                             \
        view_copy(env, thiz, src, dst, off, n);                                                   \
    }
VIEW_NATIVES(GL20VideoRenderer)
VIEW_NATIVES(GLVideoSurfaceView)
VIEW_NATIVES(VideoSurfaceView)

/* ---- Whiteboard ---- */

JNI(jint, dlgWhiteBoard, jniinit)(JNIEnv *env, jobject thiz, jint myNo)
{
    int ret = -1;
    pthread_mutex_lock(&lock);
    if (engine_get()) {
        E->wb_on = 1;
        E->wb_my_no = myNo;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, dlgWhiteBoard, jniend)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (E) {
        E->wb_on = 0;
        engine_put();
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* The board's admin is participant 0, the one the Java code treats as the host. */
JNI(jboolean, dlgWhiteBoard, isAdmin)(JNIEnv *env, jobject thiz)
{
    jboolean admin;
    pthread_mutex_lock(&lock);
    admin = E && E->wb_on && E->wb_my_no == 0;
    pthread_mutex_unlock(&lock);
    return admin;
}

/* Takes one whiteboard message of: bytes, ints ints and the UTF-8 bytes of up to three strings. */
static void wb_send(JNIEnv *env, jlong bytes, int ints, jstring s1, jstring s2, jstring s3)
{
    jstring s[3] = { s1, s2, s3 };
    int i;
    for (i = 0; i < 3; i++)
        bytes += s[i] ? (*env)->GetStringUTFLength(env, s[i]) : 0;
    pthread_mutex_lock(&lock);
    if (E && E->wb_on)
        stat_add(ST_WB_BYTES_SENT, 0, bytes + ints * (jlong)sizeof(jint));
    pthread_mutex_unlock(&lock);
}

/* The send calls: a message's size is its ints plus the UTF-8 bytes of its strings. */
JNI(void, dlgWhiteBoard, sendFreeLine)(JNIEnv *env, jobject thiz, jint page, jint action, jint mode,
                                       jint width, jint color, jint x, jint y)
{ wb_send(env, 0, 7, NULL, NULL, NULL); }
JNI(void, dlgWhiteBoard, sendFigure)(JNIEnv *env, jobject thiz, jint page, jint style, jint mode, jint width,
                                     jint color, jint left, jint top, jint right, jint bottom)
{ wb_send(env, 0, 9, NULL, NULL, NULL); }
JNI(void, dlgWhiteBoard, sendClearLayer)(JNIEnv *env, jobject thiz, jint book, jint page, jint layerBits)
{ wb_send(env, 0, 3, NULL, NULL, NULL); }
JNI(void, dlgWhiteBoard, sendClearPage)(JNIEnv *env, jobject thiz, jint book, jint page, jint layerBits)
{ wb_send(env, 0, 3, NULL, NULL, NULL); }
JNI(void, dlgWhiteBoard, sendMyArrowPos)(JNIEnv *env, jobject thiz, jint visible, jint x, jint y, jint no)
{ wb_send(env, 0, 4, NULL, NULL, NULL); }
JNI(void, dlgWhiteBoard, sendMaterial)(JNIEnv *env, jobject thiz, jstring src, jstring dest)
{ wb_send(env, 0, 0, src, dest, NULL); }
JNI(void, dlgWhiteBoard, Func_1SendFile_1Edu2)(JNIEnv *env, jobject thiz, jstring lic, jstring path, jstring cpy)
{ wb_send(env, 0, 0, lic, path, cpy); }
JNI(void, dlgWhiteBoard, sendPreOpen)(JNIEnv *env, jobject thiz, jstring path, jint page, jint book,
                                      jstring layer, jstring file, jint alpha)
{ wb_send(env, 0, 3, path, layer, file); }

/* The JPEG bytes (srclen of them) to place at (w, h). */
JNI(void, dlgWhiteBoard, sendLittlePic)(JNIEnv *env, jobject thiz, jint left, jint top, jbyteArray src,
                                        jint srclen, jint w, jint h)
{ wb_send(env, clampn(srclen, alen(env, src)), 0, NULL, NULL, NULL); }

/* Remembers the current material path. */
JNI(void, dlgWhiteBoard, setPreOpenFilePath_1Now)(JNIEnv *env, jobject thiz, jstring path)
{
    const char *s = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    pthread_mutex_lock(&lock);
    if (E && s) {
        free(E->wb_path);
        E->wb_path = strdup(s);
    }
    pthread_mutex_unlock(&lock);
    if (s)
        (*env)->ReleaseStringUTFChars(env, path, s);
}

/* Applies f to the first w*h pixels of buf (of which length are given). */
static void map_pixels(JNIEnv *env, jintArray buf, jint length, jint w, jint h, jint (*f)(jint, int), int arg)
{
    int n = 0, i;
    jint *px;
    if (w > 0 && h > 0)
        n = clampn(length < (long long)w * h ? length : (long long)w * h, alen(env, buf));
    if (n <= 0 || !(px = malloc((size_t)n * sizeof(jint))))
        return;
    (*env)->GetIntArrayRegion(env, buf, 0, n, px);
    for (i = 0; i < n; i++)
        px[i] = f(px[i], arg);
    (*env)->SetIntArrayRegion(env, buf, 0, n, px);
    free(px);
}

/* White and near-white become see-through, so a picture laid on the board shows what lies under
   it; other visible pixels take the alpha blend, or keep theirs when blend is 0. */
static jint see_through_white(jint c, int blend)
{
    unsigned a = (unsigned)c >> 24, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
    if (r >= NEAR_WHITE && g >= NEAR_WHITE && b >= NEAR_WHITE)
        return c & 0x00FFFFFF;
    if (blend && a)
        return (jint)((c & 0x00FFFFFF) | (unsigned)(blend & 0xFF) << 24);
    return c;
}

/* Composites the pixel over white and makes it opaque, ready for JPEG. */
static jint over_white(jint c, int unused)
{
    unsigned a = (unsigned)c >> 24, k = 255 - a, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
    r = (r * a + 255 * k + 127) / 255;
    g = (g * a + 255 * k + 127) / 255;
    b = (b * a + 255 * k + 127) / 255;
    return (jint)(0xFF000000u | r << 16 | g << 8 | b);
}

/* The callers pass (buf, buf.length, bitmap width, bitmap height, ...). No caller shows what
   twotwo would change, so it is not used. */
JNI(void, dlgWhiteBoard, trancatePic)(JNIEnv *env, jobject thiz, jintArray buf, jint length, jint w, jint h,
                                      jboolean twotwo, jint blend)
{ map_pixels(env, buf, length, w, h, see_through_white, blend); }

JNI(void, dlgWhiteBoard, whitebackgroundPic)(JNIEnv *env, jobject thiz, jintArray buf, jint length, jint w, jint h)
{ map_pixels(env, buf, length, w, h, over_white, 0); }

/* ---- Traffic figures: counted above, read by the conference screen's natives ----
   stat_value(kind, player, per_second): what was counted since the state was set up, or over
   the last second when per_second is non-zero. player is the CPlaySound index or view number
   for the *_RECV kinds and is ignored for the *_SENT kinds. Gives 0 while nothing is set up. */

static jlong stat_tick(void)  /* the number of the current 100 ms bucket */
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (jlong)ts.tv_sec * BUCKETS + ts.tv_nsec / (1000000000 / BUCKETS);
}

static struct counter *stat_counter(int kind, int player)  /* with the mutex held */
{
    if (kind < ST_AUDIO_BYTES_RECV)
        player = 0;
    if (!E || kind < 0 || kind >= ST_KINDS || player < 0 || player >= PLAYERS)
        return NULL;
    return &E->stat[kind][player];
}

static void stat_add(int kind, int player, jlong v)  /* with the mutex held */
{
    struct counter *c = stat_counter(kind, player);
    jlong t = stat_tick();
    int b = (int)(t % BUCKETS);
    if (!c || v <= 0)
        return;
    if (c->slot[b] != t) {
        c->slot[b] = t;
        c->sum[b] = 0;
    }
    c->sum[b] += v;
    c->total += v;
}

static jlong stat_value(int kind, int player, int per_second)
{
    struct counter *c;
    jlong v = 0, t = stat_tick();
    int b;
    pthread_mutex_lock(&lock);
    if ((c = stat_counter(kind, player)) && !per_second)
        v = c->total;
    for (b = 0; c && per_second && b < BUCKETS; b++)
        if (t - c->slot[b] < BUCKETS)
            v += c->sum[b];
    pthread_mutex_unlock(&lock);
    return v;
}

/* stat_value for the conference screen's own natives (stubs/vqsmCollabo_activity.c). */
jlong vqsm_stat_value(int kind, int player, int per_second)
{
    return stat_value(kind, player, per_second);
}
