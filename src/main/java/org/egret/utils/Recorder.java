package org.egret.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;

public class Recorder {

    private static Recorder instance;
    private Context context;
    private String savePath;

    private MediaRecorder mediaRecorder;

    public Recorder(Context context) {
        this.context = context;
    }

    /**
     * Only the first context is kept; later arguments are ignored.
     */
    public static Recorder getInstance(Context context) {
        if (instance == null) {
            instance = new Recorder(context);
        }
        return instance;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * setSavePath must be called first; a null path makes new File throw.
     */
    public void start() throws Exception {
        // A running recorder is stopped and released before a new one replaces it.
        if (mediaRecorder != null) {
            stop();
        }

        mediaRecorder = new MediaRecorder();
        setSamplingRate(7950);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录制声音来源为麦克风
        // AAC audio inside a 3GP container.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 设置输出格式  3gp
        // The encoder has to be set after the output format and before prepare().
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        Uri uri = Uri.fromFile(new File(savePath));
        System.out.println("audio保存路径:"+uri.getPath());
        mediaRecorder.setOutputFile(uri.getPath());
        mediaRecorder.prepare();
        mediaRecorder.start();
    }

    public void stop() throws Exception {
        if (mediaRecorder != null) {
            // stop() throws when no valid audio was captured, e.g. right after start. The recorder
            // is released all the same, and the file may be unusable.
            try {
                mediaRecorder.stop();
            }catch (Exception e) {
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

    }

    /**
     * 设置采样率, 固定为 8000Hz
     * @param volume 未使用
     */
    private void setSamplingRate(int volume) {
        if (mediaRecorder == null) {
            return;
        }
        // The argument is unused; the rate is always 8000 Hz.
        mediaRecorder.setAudioSamplingRate(8000);
    }

}
