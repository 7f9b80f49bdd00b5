// Stand-in for the HiSilicon camera MP4 player (com.hisilicon.camplayer.HiCamPlayer), playing through android.media.MediaPlayer.
package com.hisilicon.camplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class HiCamPlayer {
    public enum HiCamPlayerState {HICAMPLAYER_STATE_PLAY, HICAMPLAYER_STATE_PAUSE}

    public interface HiCamPlayerStateListener {
        void onStateChange(HiCamPlayer player, HiCamPlayerState state);

        void onFinish(HiCamPlayer player);

        void onError(HiCamPlayer player, String msg, int code);

        void onASRChange(HiCamPlayer player);

        void onBufferingUpdate(HiCamPlayer player, int percent);
    }

    private final MediaPlayer player = new MediaPlayer();
    private HiCamPlayerStateListener listener;

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setHiCamPlayerListener(HiCamPlayerStateListener l) {
        listener = l;
        final HiCamPlayer self = this;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onFinish(self);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError(self, "error " + what + "/" + extra, what);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(self, percent);
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        player.reset();
        player.setDataSource(path);
    }

    /**
     * Picks the stream to play; MediaPlayer plays the file's default tracks.
     */
    public void selectIndex(int index) {
    }

    public void prepare() throws IOException {
        player.prepare();
    }

    public void start(boolean mute) {
        player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        player.start();
        if (listener != null)
            listener.onStateChange(this, HiCamPlayerState.HICAMPLAYER_STATE_PLAY);
    }

    public void pause() {
        player.pause();
        if (listener != null)
            listener.onStateChange(this, HiCamPlayerState.HICAMPLAYER_STATE_PAUSE);
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }
}
