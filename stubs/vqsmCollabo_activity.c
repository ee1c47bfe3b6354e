/*
 * Stand-in for the part of the native media engine libvqsmCollabo that the conference screen
 * (vqsmCollaboActivity) calls itself: the send and receive figures its status dialog shows.
 * Built into the same library as stubs/vqsmCollabo.c, it turns that file's traffic counts
 * (vqsm_stat_value, over the last second) into bits per second and frames per second.
 * The player index is the CPlaySound index for sound and the receive view number for video.
 */
#include <jni.h>

#define JNI(type, name) JNIEXPORT type JNICALL Java_jp_co_pelnevan_vqscollabo_nc51_bis1_vqsmCollaboActivity_##name

/* The kinds of enum stat_kind in vqsmCollabo.c, in its order. */
enum { ST_AUDIO_BYTES_SENT, ST_VIDEO_BYTES_SENT, ST_VIDEO_FRAMES_SENT, ST_WB_BYTES_SENT,
       ST_AUDIO_BYTES_RECV, ST_VIDEO_BYTES_RECV, ST_VIDEO_FRAMES_RECV };

jlong vqsm_stat_value(int kind, int player, int per_second);

static jlong bps(int kind, int player) { return vqsm_stat_value(kind, player, 1) * 8; }

JNI(jlong, getAudioCurSendSpeed)(JNIEnv *env, jobject thiz) { return bps(ST_AUDIO_BYTES_SENT, 0); }
JNI(jlong, getVideoCurSendSpeed)(JNIEnv *env, jobject thiz) { return bps(ST_VIDEO_BYTES_SENT, 0); }
JNI(jdouble, getCurSendFrame)(JNIEnv *env, jobject thiz) { return (jdouble)vqsm_stat_value(ST_VIDEO_FRAMES_SENT, 0, 1); }
JNI(jlong, getRecvCurSpeed_1Audio)(JNIEnv *env, jobject thiz, jint player) { return bps(ST_AUDIO_BYTES_RECV, player); }
JNI(jlong, getCurRecvSpeed_1Video)(JNIEnv *env, jobject thiz, jint player) { return bps(ST_VIDEO_BYTES_RECV, player); }
