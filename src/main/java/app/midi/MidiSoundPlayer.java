/*
 * Plays drum and click samples through one shared static SoundPool. openSoundPool must run first:
 * it builds the pool, starts loading twelve raw samples and creates a single-thread executor.
 * playMidiSound then parses a request, maps each numeric code to a sample id with getPlayId and
 * queues the plays on that executor, so they run in arrival order off the caller's thread.
 * closeSoundPool unloads the samples, releases the pool and shuts the executor down.
 */
package app.midi;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.soltevo.instadrum.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//audio play
public class MidiSoundPlayer {
    public static SoundPool soundPool;
    /**
     * Set true by the first sample load that reports status 0, so it does not mean all twelve
     * samples are ready.
     */
    public static boolean soundPoolReady;

    /**
     * Sample ids returned by SoundPool.load; playId is written by getPlayId and the executor
     * thread and holds the last id chosen.
     */
    static int kickSoundId, snareSoundId, hihatCSoundId, hihatPSoundId, tom3SoundId, tom2SoundId,
                tom1SoundId, crashSoundId, rideSoundId, hihatOSoundId, click1Sound, click2Sound,  playId;

    private static ExecutorService executorService;
    public static Activity curActivity;

    public static void openSoundPool(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // At most 20 streams play at once.
            builder.setMaxStreams(20);
            AudioAttributes.Builder builder1 = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA);
            builder1.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(builder1.build());
            soundPool = builder.build();
        } else {
            // Before Lollipop the older constructor gives the same 20-stream setup on the music
            // stream.
            soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }
        // load returns an id at once and loads in the background, so a play right after opening
        // may find its sample not yet ready.
        kickSoundId = soundPool.load(context, R.raw.kick, 1);
        snareSoundId = soundPool.load(context, R.raw.snare, 1);
        tom1SoundId = soundPool.load(context, R.raw.tom1, 1);
        tom2SoundId = soundPool.load(context, R.raw.tom2, 1);
        tom3SoundId = soundPool.load(context, R.raw.tom3, 1);
        crashSoundId = soundPool.load(context, R.raw.crash, 1);
        rideSoundId = soundPool.load(context, R.raw.ride, 1);
        hihatOSoundId = soundPool.load(context, R.raw.hihato, 1);
        hihatCSoundId = soundPool.load(context, R.raw.hihatc, 1);
        hihatPSoundId = soundPool.load(context, R.raw.hihatp, 1);
        click1Sound = soundPool.load(context, R.raw.click1, 1);
        click2Sound = soundPool.load(context, R.raw.click2, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if(status==0){
                    soundPoolReady = true;
                }
            }
        });
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Expects codes, then &, then a volume in percent: "201,202&80" plays kick and snare at 0.8 on
     * both channels. A request without & or with a non-integer volume throws on the caller's
     * thread before anything is queued. Calls must come between openSoundPool and closeSoundPool,
     * since the executor is created and shut down there.
     */
    public static void playMidiSound(String iData){
        Log.w("MidiSoundPlayer", "playMidSound : " + iData);
        String[] splits = iData.split("&");
        float volume = (float)(Integer.parseInt(splits[1])/100.0);
        // local to each request, so a later request does not change the codes this one plays
        String[] midiSplits = splits[0].split(",");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // split drops trailing empty pieces, so this array is empty only when the code
                // part holds nothing but commas, which sends control to the else branch.
                if(midiSplits.length>0) {
                    for (int i = 0; i < midiSplits.length; i++) {
                        playId = getPlayId(midiSplits[i]);
                        // Priority 1, no loop (0) and normal rate (1); each code starts its own
                        // stream, so several codes sound together.
                        soundPool.play(playId, volume, volume, 1, 0, 1);
                    }
                } else {
                    playId = getPlayId(splits[0]);
                    soundPool.play(playId, volume, volume, 1, 0, 1);
                }
            }
        });
    }

    /**
     * Maps the code strings below to the matching sample ids and also stores the result in the
     * shared playId.
     */
    private static int getPlayId(String split) {
        switch(split){
            case "201":
                playId = kickSoundId;
                break;
            case "202":
                playId = snareSoundId;
                break;
            case "203":
                playId = hihatCSoundId;
                break;
            case "204":
                playId = hihatPSoundId;
                break;
            case "205":
                playId = tom3SoundId;
                break;
            case "206":
                playId = tom2SoundId;
                break;
            case "207":
                playId = tom1SoundId;
                break;
            case "208":
                playId = crashSoundId;
                break;
            case "209":
                playId = rideSoundId;
                break;
            case "211":
                playId = hihatOSoundId;
                break;
            case "212":
                playId = click1Sound;
                break;
            case "213":
                playId = click2Sound;
                break;
        }
        return playId;
    }

    /**
     * Must follow openSoundPool; afterwards playMidiSound can queue nothing until openSoundPool
     * runs again, because the executor is shut down here.
     */
    public static void closeSoundPool(){
        soundPool.unload(kickSoundId);
        soundPool.unload(snareSoundId);
        soundPool.unload(tom1SoundId);
        soundPool.unload(tom2SoundId);
        soundPool.unload(tom3SoundId);
        soundPool.unload(crashSoundId);
        soundPool.unload(rideSoundId);
        soundPool.unload(hihatOSoundId);
        soundPool.unload(hihatCSoundId);
        soundPool.unload(hihatPSoundId);
        soundPool.unload(click1Sound);
        soundPool.unload(click2Sound);
        soundPool.release();
        executorService.shutdown();
        // the next play opens a new pool
        soundPoolReady = false;
    }
}
