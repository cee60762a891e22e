package org.egret.listener;

/**
 * 用于获取AudioPlayer 操作的数据通知
 */
public interface AudioPlayerListen {
    /**
     * 实例化
     * @param status    状态
     * @param duration  持续时长 单位秒
     */
    public void preHandler(int status, int duration);

    /**
     * 正在播放文件操作
     * @param currentTime 当前已播放时长 单位秒
     * @param totalTime   总时长
     * @param progress    播放进度
     */
    public void progress(int currentTime, int totalTime, float progress);
}
