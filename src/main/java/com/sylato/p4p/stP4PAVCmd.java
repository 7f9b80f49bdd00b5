/*
 * Mutable parameter block for an audio/video command, sent with p4p_client_send_avcommand. The
 * constants give the command codes, and the initializer presets playback of stream 0 with audio.
 */
package com.sylato.p4p;

/**
 * @brief 音视频的命令 param
 */
public class stP4PAVCmd {
    static public final int P4PAVCMD_PLAY_PAUSE = 0;        /* 暂停播放感光 */
    static public final int P4PAVCMD_PLAY_RESUME = 1;        /* 恢复播放  */
    static public final int P4PAVCMD_PLAY_STOP = 2;            /* 停止播放  */
    static public final int P4PAVCMD_PLAY_STEPFORWARD = 3;    /* 单帧向前 */
    static public final int P4PAVCMD_PLAY_STEPBACKWARD = 4;    /* 单帧向后  */
    static public final int P4PAVCMD_PLAY_FORWARD = 5;        /* 快进  */
    static public final int P4PAVCMD_PLAY_BACKWARD = 6;        /* 快退  */
    static public final int P4PAVCMD_PLAY_SEEKTIME = 7;        /* SeekTime拖动 */
    static public final int P4PAVCMD_PLAY_END = 8;            /* 播放到末尾  */
    static public final int P4PAVCMD_PLAY_START = 9;        /* 播放开始  */
    /**
     * The audio codes jump to 16 and 17, leaving 10 to 15 unassigned.
     */
    static public final int P4PAVCMD_AUDIO_START = 16;        /* 语音启动 */
    static public final int P4PAVCMD_AUDIO_STOP = 17;        /* 语音停止 */

    public int stTimeDay; /* 范围 stTimeDay~stTimeDay+24小时 */
    public byte playrecord; /* 影像模式0直播/1回放 */
    public byte streamindex; /* 码流索引 */
    public byte command; /* 命令 */
    public byte withAudio; /* 携带语音0否1是 */
    public short resv; /* 保留 */
    public short reqseq; /* 发起的请求序号 */
    public int param; /* 命令参数 */
    {
        // command, stTimeDay and reqseq keep Java's default of 0, so an unset command reads as
        // P4PAVCMD_PLAY_PAUSE.
        playrecord = 1;
        streamindex = 0;
        withAudio = 1;
        resv = 0;
        param = 0;
    }
}
