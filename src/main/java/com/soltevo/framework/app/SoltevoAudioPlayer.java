/*
 * Wraps a native audio library as a lazily created, process-wide singleton. Loading the class
 * loads the native library, and building the single instance registers the native callback.
 * Playback control and timing queries go straight to native methods. Volume changes go through
 * resetVolume and setMute, which keep the last requested level and a mute flag and send native
 * code either zero or that level. Native code reports events through onCallback, which hands them
 * to whichever AudioCallback is set at that moment.
 */
package com.soltevo.framework.app;

import android.util.Log;

public class SoltevoAudioPlayer {
    private static final String TAG = "SoltevoAudioPlayer";

    static {
        System.loadLibrary("soltevo-audio");
    }

    private static SoltevoAudioPlayer ourInstance;
    public native void play(boolean isLoop);
    public native void pause();
    public native void resume();
    public native void stop();
    public native void reset();
    public native int setFileName(String filename);
    public native void setTempo(double tempo);
    public native void seek(float value);
    public native float getDuration();
    public native float getDurationMs();
    public native float getCurrent();
    public native float getCurrentMs();
    public native boolean isPlaying();
    private native void setVolume(float value);
    private native void registerCallback();
    private native void unregisterCallback();

    /**
     * The requested level is kept while muted, so unmuting restores it, for example to 0.75 if
     * resetVolume was never called.
     */
    private float playerVolume = 0.75F;
    private boolean playerMuted = false;


    /**
     * Synchronized so that concurrent first calls create only one instance and register the native
     * callback only once.
     */
    public static synchronized SoltevoAudioPlayer getInstance() {
        if (null == ourInstance) {
            ourInstance = new SoltevoAudioPlayer();
        }
        return ourInstance;
    }

    private SoltevoAudioPlayer() {
        this.registerCallback();
    }

    public void resetVolume(float volume) {
        this.playerVolume = volume;
        this.setVolume(this.playerMuted ? 0.0F : this.playerVolume);
    }

    public void setMute(boolean isMute) {
        this.playerMuted = isMute;
        this.setVolume(this.playerMuted ? 0.0F : this.playerVolume);
    }

    public void setAudioPlayerCallback(AudioCallback callback) {
        this.callback = callback;
    }

    public void removeAudioPlayerCallback() {
        this.callback = null;
    }

    private AudioCallback callback;

    public interface AudioCallback {
        void onError(int error);
        void onComplete();
        void onStart();
    }

    // Called from native code with the player event id
    public void onCallback(int event) {
        Log.d(TAG, "onCallback: " + event);

        // The field is copied to a local so that removeAudioPlayerCallback running between the
        // null check and the call cannot leave a null reference.
        AudioCallback callback = this.callback;
        if (null != callback) {
            // Event 0 completes and event 1 is passed on as the error code 1. Event 4 starts, and
            // any other id is only logged.
            if (0 == event) {
                callback.onComplete();

            } else if (1 == event) {
                callback.onError(event);

            } else if (4 == event) {
                callback.onStart();
            }
        }
    }
}
