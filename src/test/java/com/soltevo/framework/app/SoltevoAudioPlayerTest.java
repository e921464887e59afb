/*
 * Builds a two-second WAV file and plays it through the SoltevoAudioPlayer singleton. The test
 * checks the callback order and the position reported across load, play, pause, resume, seek and
 * stop.
 */
package com.soltevo.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoltevoAudioPlayerTest {

    @Test
    public void playsPausesResumesAndStopsAFile() throws Exception {
        // two seconds of 8 kHz 8-bit mono
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The header is 44 bytes: PCM format 1, one channel, 8000 samples per second, byte rate
        // 8000 and block align 1 for 8-bit samples. This makes the 16000 data bytes last 16000 /
        // 8000 = 2 seconds, and the RIFF size is 36 plus the data size.
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(16000);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beat.wav");
        Files.write(file.toPath(), wav.array());

        SoltevoAudioPlayer player = SoltevoAudioPlayer.getInstance();
        List<String> events = new ArrayList<>();
        player.setAudioPlayerCallback(new SoltevoAudioPlayer.AudioCallback() {
            public void onError(int error) {
                events.add("error");
            }

            public void onComplete() {
                events.add("complete");
            }

            public void onStart() {
                events.add("start");
            }
        });
        // setFileName returns -1 for a file that does not exist and 0 once a real file loads.
        assertEquals(-1, player.setFileName(new File(file.getParent(), "missing.wav").getPath()));
        assertEquals(0, player.setFileName(file.getPath()));
        // Duration is in seconds, 2 for this file.
        assertEquals(2f, player.getDuration(), 0.001f);
        player.resetVolume(0.5f);
        player.setMute(true);
        player.play(false);
        // onStart has already fired by the time play returns.
        assertEquals(List.of("start"), events);
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        // While paused the position does not advance, as checked across a 50 ms sleep.
        float paused = player.getCurrent();
        Thread.sleep(50);
        assertEquals(paused, player.getCurrent(), 0f);
        player.resume();
        assertTrue(player.isPlaying());
        player.seek(1.5f);
        // Positions are in seconds, so seeking to 1.5 leaves the position at or past 1.5 of the 2
        // seconds.
        assertTrue(player.getCurrent() >= 1.5f);
        player.stop();
        assertFalse(player.isPlaying());
        // Unlike pause, stop resets the position to zero.
        assertEquals(0f, player.getCurrent(), 0f);
    }
}
