/*
 * Drives the media commands from the game side through AppCase and checks the JSON replies, the
 * recorder and player state, and the activities started. Recording tests advance the clock with
 * idle to reach the automatic stop. Audio tests use a generated silent WAV, so real decoding
 * yields a known duration.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.widget.VideoView;

import org.egret.launcher.zzrelease.R;
import org.egret.launcher.zzrelease.VideoPlayActivity;
import org.egret.utils.Recorder;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import host.Device;

/** record, playSound, audioPlay and videoPlay. */
public class MediaTest extends AppCase {

    /** A silent WAV file of 2.5 seconds. */
    private static String wav() throws Exception {
        // Written under target and overwritten on each call, so tests can call it repeatedly.
        File file = new File("target/test-2500ms.wav");
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // At 16-bit mono, each frame takes 2 bytes, so 40000 bytes hold 20000 frames. At 8000
        // frames a second that is 20000 / 8000 = 2.5 seconds, which is reported as duration 2.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[40000]), format, 20000),
                AudioFileFormat.Type.WAVE, file);
        return file.getAbsolutePath();
    }

    @Test
    public void recordAsksForTheMicrophoneFirstThenRecordsAndStops() throws Exception {
        // Before Device.allow the microphone is not granted. The command answers -1005, asks with
        // request code 20000, and never creates a MediaRecorder.
        JSONObject denied = callJson("record", "start", "record");
        assertEquals(-1005, denied.getInt("code"));
        assertEquals(20000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ReflectionHelpers.getField(Recorder.getInstance(activity), "mediaRecorder"));

        Device.allow(activity);
        JSONObject started = callJson("record", "start", "record");
        assertTrue(started.getBoolean("success"));
        assertTrue(started.getString("file_name").startsWith(activity.getExternalCacheDir() + "/"));
        assertTrue(started.getString("file_name").endsWith(".mp3"));
        JSONObject stopped = callJson("record", "stop", "record");
        assertEquals("stop", stopped.getString("type"));
        assertTrue(stopped.getBoolean("success"));
    }

    @Test
    public void recordStopsByItselfAfterTheInterval() throws Exception {
        // This first call only triggers the permission request. Its reply is consumed so that the
        // next reply read is the started one.
        call("record", "start", "record");
        Device.allow(activity);
        callJson("record", "start", "record");
        // 179 seconds bring no stop. One more second, 180 in total, brings the automatic stop
        // reply.
        idle(179_000);
        assertNull(reply("record", 100));
        idle(1_000);
        assertEquals("stop", new JSONObject(reply("record", 1000)).getString("type"));
    }

    @Test
    public void aNewRecordingReleasesTheOneItReplacesAndIsNotStoppedByAnEarlierAutoStop() throws Exception {
        call("record", "start", "record");
        Device.allow(activity);
        callJson("record", "start", "record");
        callJson("record", "stop", "record");
        // The first recording's 180-second timer would fall inside the 170-second wait below. No
        // reply there shows a manual stop disarms it.
        idle(60_000);
        callJson("record", "start", "record");
        MediaRecorder replaced = ReflectionHelpers.getField(Recorder.getInstance(activity), "mediaRecorder");
        callJson("record", "start", "record");
        // Starting over a running recording must release the MediaRecorder it replaces.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(replaced).getState());
        idle(170_000);
        assertNull(reply("record", 100));
        idle(10_000);
        assertEquals("stop", new JSONObject(reply("record", 1000)).getString("type"));
        // Only one stop arrives, so the replaced recording's timer does not fire as well.
        assertNull(reply("record", 100));
    }

    @Test
    public void playSoundPlaysAndStopsAndFailsOnAMissingFile() throws Exception {
        String wav = wav();
        JSONObject started = callJson("playSound", "{\"type\":\"start\",\"file_name\":\"" + wav + "\"}", "playSound");
        assertTrue(started.getBoolean("success"));
        assertEquals(wav, started.getString("file_name"));
        assertTrue(callJson("playSound", "{\"type\":\"stop\"}", "playSound").getBoolean("success"));
        JSONObject missing = callJson("playSound", "{\"type\":\"start\",\"file_name\":\"/no/such.wav\"}", "playSound");
        assertEquals(false, missing.getBoolean("success"));
        assertEquals(500, missing.getInt("code"));
    }

    @Test
    public void audioPlayAnswersPreparedProgressAndCompletedInSeconds() throws Exception {
        JSONObject prepared = callJson("audioPlay", "{\"type\":\"start\",\"url\":\"" + wav() + "\"}", "avPlayerHandle");
        // Status 1 is the prepared notice. Duration is the 2.5-second file in whole seconds, 2.
        assertEquals(1, prepared.getInt("status"));
        assertEquals(2, prepared.getInt("duration"));
        JSONObject progress = new JSONObject(reply("avPlayerProgress", 2000));
        assertEquals(2, progress.getInt("duration"));
        // Three seconds of clock run past the end of the track and yield status 3, the completion.
        idle(3000);
        JSONObject completed = new JSONObject(reply("avPlayerHandle", 1000));
        assertEquals(3, completed.getInt("status"));
        assertEquals(2, completed.getInt("duration"));

        JSONObject bad = callJson("audioPlay", "{\"type\":\"start\",\"url\":\"/no/such.wav\"}", "avPlayerHandle");
        assertEquals(-5000, bad.getInt("code"));
    }

    @Test
    public void videoPlayOpensThePlayerWithTheUrlAndOrientation() throws Exception {
        // An empty url starts no activity.
        send("videoPlay", "{\"url\":\"\",\"name\":\"v\",\"screen_orientation\":1}");
        assertTrue(Device.started(activity).isEmpty());

        send("videoPlay", "{\"url\":\"http://127.0.0.1/v.mp4\",\"name\":\"v\",\"screen_orientation\":1}");
        Device.Started started = Device.started(activity).get(0);
        assertTrue(started.opened() instanceof VideoPlayActivity);
        assertEquals(1, started.opened().getRequestedOrientation());
        VideoView video = started.opened().findViewById(R.id.videoView);
        assertEquals("http://127.0.0.1/v.mp4", shadowOf(video).getVideoURIString());
    }
}
