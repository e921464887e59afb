/*
 * Stand-in for the audio engine's native library libsoltevo-audio.so. No sound is played: it keeps
 * the player's state (play/pause, position, tempo, loop), takes the length of a WAV
 * file from its header, and calls the player's onCallback(4) when play starts.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define EVENT_START 4

static jobject player;
static double duration;  /* seconds */
static double position;  /* seconds, at anchor */
static double anchor;    /* monotonic seconds when position was taken */
static double tempo = 1.0;
static int playing, paused, looping;

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static double current(void) {
    double pos = position;
    if (playing && !paused) pos += (now() - anchor) * tempo;
    if (duration <= 0) return 0;
    if (pos < duration) return pos;
    return looping ? fmod(pos, duration) : duration;
}

static unsigned le32(const unsigned char *p) {
    return p[0] | p[1] << 8 | p[2] << 16 | (unsigned) p[3] << 24;
}

/* The length of a RIFF/WAVE file: data size over byte rate; 0 for anything else. */
static double wav_duration(FILE *f) {
    unsigned char h[12], c[8], fmt[16];
    unsigned byte_rate = 0;
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return 0;
    while (fread(c, 1, 8, f) == 8) {
        unsigned size = le32(c + 4);
        if (!memcmp(c, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) return 0;
            byte_rate = le32(fmt + 8);
            fseek(f, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(c, "data", 4)) {
            return byte_rate ? (double) size / byte_rate : 0;
        } else {
            fseek(f, size + (size & 1), SEEK_CUR);
        }
    }
    return 0;
}

#define PLAYER(name) JNICALL Java_com_soltevo_framework_app_SoltevoAudioPlayer_##name

JNIEXPORT jint PLAYER(setFileName)(JNIEnv *env, jobject thiz, jstring name) {
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, name, path);
    playing = paused = 0;
    position = 0;
    if (!f) {
        duration = 0;
        return -1;
    }
    duration = wav_duration(f);
    fclose(f);
    return 0;
}

JNIEXPORT void PLAYER(play)(JNIEnv *env, jobject thiz, jboolean is_loop) {
    looping = is_loop;
    playing = 1;
    paused = 0;
    anchor = now();
    if (player) {
        jmethodID on_callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, player), "onCallback", "(I)V");
        (*env)->CallVoidMethod(env, player, on_callback, EVENT_START);
    }
}

JNIEXPORT void PLAYER(pause)(JNIEnv *env, jobject thiz) {
    if (playing && !paused) {
        position = current();
        paused = 1;
    }
}

JNIEXPORT void PLAYER(resume)(JNIEnv *env, jobject thiz) {
    if (playing && paused) {
        anchor = now();
        paused = 0;
    }
}

JNIEXPORT void PLAYER(stop)(JNIEnv *env, jobject thiz) {
    playing = paused = 0;
    position = 0;
}

JNIEXPORT void PLAYER(reset)(JNIEnv *env, jobject thiz) {
    playing = paused = 0;
    position = duration = 0;
}

JNIEXPORT void PLAYER(setTempo)(JNIEnv *env, jobject thiz, jdouble value) {
    position = current();
    anchor = now();
    tempo = value;
}

JNIEXPORT void PLAYER(seek)(JNIEnv *env, jobject thiz, jfloat value) {
    position = value < 0 ? 0 : (value > duration ? duration : value);
    anchor = now();
}

JNIEXPORT jfloat PLAYER(getDuration)(JNIEnv *env, jobject thiz) { return (jfloat) duration; }

JNIEXPORT jfloat PLAYER(getDurationMs)(JNIEnv *env, jobject thiz) { return (jfloat) (duration * 1000); }

JNIEXPORT jfloat PLAYER(getCurrent)(JNIEnv *env, jobject thiz) { return (jfloat) current(); }

JNIEXPORT jfloat PLAYER(getCurrentMs)(JNIEnv *env, jobject thiz) { return (jfloat) (current() * 1000); }

JNIEXPORT jboolean PLAYER(isPlaying)(JNIEnv *env, jobject thiz) {
    return playing && !paused && (looping || current() < duration);
}

JNIEXPORT void PLAYER(setVolume)(JNIEnv *env, jobject thiz, jfloat value) { /* no sound to set */ }

JNIEXPORT void PLAYER(registerCallback)(JNIEnv *env, jobject thiz) {
    if (player) (*env)->DeleteGlobalRef(env, player);
    player = (*env)->NewGlobalRef(env, thiz);
}

JNIEXPORT void PLAYER(unregisterCallback)(JNIEnv *env, jobject thiz) {
    if (player) (*env)->DeleteGlobalRef(env, player);
    player = NULL;
}
