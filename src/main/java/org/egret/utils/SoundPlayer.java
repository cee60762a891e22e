/*
 * Keeps one lazily created instance that holds at most one MediaPlayer. A new MediaPlayer is built
 * on each play and released on stop or when preparation fails.
 */
package org.egret.utils;

import android.media.MediaPlayer;

/**
 * 音效播放，同一时间只播放一个文件
 */
public class SoundPlayer {
    private static SoundPlayer instance;
    private MediaPlayer player;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * 从头播放该文件，无法播放时抛出异常；调用方先 stop()
     */
    public void play(String fileName) throws Exception {
        player = new MediaPlayer();
        try {
            // prepare is synchronous, so an unreadable file throws here. The catch releases the
            // half-built player and leaves the field null before rethrowing.
            player.setDataSource(fileName);
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            player = null;
            throw e;
        }
    }

    /**
     * 停止并释放，没有播放时什么也不做
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
