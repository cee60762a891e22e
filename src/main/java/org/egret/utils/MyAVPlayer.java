/*
 * Plays one audio source at a time through a single lazily created MediaPlayer shared by the whole
 * process. play resets the player and prepares the source asynchronously. Once prepared, it
 * reports status 1 with the duration, starts a timer that reports progress every 300 ms, and
 * begins playback. Completion reports status 3, cancels the timer and releases the player, and
 * stop does the same without the status call. Ticks, completion and stop lock on the instance, so
 * a tick skips a player that completion or stop has released.
 */
package org.egret.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.egret.listener.AudioPlayerListen;

public class MyAVPlayer {
    public static final String TAG = "MyAVPlayer";
    private MediaPlayer player = null;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MyAVPlayer instance;
    private TimerTask mTimerTask;
    private Timer mTimer;

    public static MyAVPlayer getInstance() {
        if (instance == null) {
            instance = new MyAVPlayer();
        }

        return instance;
    }

    public void play(String uri,final AudioPlayerListen listen) throws Exception {
        if (player == null) {
            player = new MediaPlayer();
        }

        // The previous source's progress timer is cancelled before the player is reused.
        if(mTimer!=null){
            mTimer.cancel();
        }
        // reset returns a reused player to the idle state that setDataSource requires.
        player.reset();
        player.setDataSource(uri);
        player.prepareAsync();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                Log.i(TAG, "onPrepared");
                // Status 1 marks prepared. Durations go through msToSec, so anything under a
                // second reports as 1.
                listen.preHandler(1,msToSec(mp.getDuration()));
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer.cancel() does not wait for a running tick, so ticks and the
                        // release in stop() or completion take turns, and a tick that comes after
                        // the release does nothing.
                        synchronized (MyAVPlayer.this) {
                            if (player != mp) {
                                return;
                            }
                            final int currentTime = mp.getCurrentPosition();
                            int totalTime = mp.getDuration();
                            // Skips ticks while the duration is unknown, which also avoids
                            // dividing by zero.
                            if(totalTime<=0){
                                return;
                            }
                            // For 4500 ms of a 9000 ms track, progress is 0.5 and the listener
                            // gets 4 and 9 seconds.
                            float progress = (float) currentTime/totalTime;
                            listen.progress(msToSec(currentTime),msToSec(totalTime),progress);
                        }
                    }
                };

                // The first tick runs at once, then one runs every 300 ms until the timer is
                // cancelled.
                mTimer.schedule(mTimerTask, 0, 300);

                mp.start();
            }
        });


        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.i(TAG, "onSeekComplete");
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Status 3 means completed; the duration is in whole seconds, as for status 1.
                listen.preHandler(3,msToSec(mp.getDuration()));
                // The progress timer stops before the player is released, and the released player
                // is dropped, so the next play() creates a fresh one.
                synchronized (MyAVPlayer.this) {
                    if(mTimer!=null){
                        mTimer.cancel();
                    }
                    mp.release();
                    player = null;
                }
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(TAG, "onError" + what + "  extra:" + extra);
                // Returning false lets MediaPlayer call the completion listener, which reports
                // status 3 and releases the player.
                return false;
            }
        });
    }

    /**
     * Resumes a paused player. After completion or stop the player is null, and this does nothing.
     */
    public void goOn() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Holds the same lock as the timer ticks, so a tick cannot use the player while it is
     * released.
     */
    public synchronized void stop() {
        if (player != null) {
            if(mTimer!=null){
                mTimer.cancel();
            }
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 毫秒 化为秒, 不足 1 秒按 1 秒计
     * @param msTime 1 秒 = 1000 毫秒
     */
    private int msToSec(int msTime){
        // Both 0 and 999 ms give 1, and 2500 ms gives 2 because fractions are dropped.
        if(msTime<1000){
            return 1;
        }
        return msTime/1000;

    }
}
