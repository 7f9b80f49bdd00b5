/*
 * Plays one numbered voice prompt at a time through a single-stream SoundPool singleton. play
 * stops and unloads the last prompt, then starts an asynchronous load, and onLoadComplete plays
 * the sample once it is ready. sampleId and streamId hold the current prompt, and 0 means none.
 */
package cn.sylato.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the numbered voice prompts of the add-device screens, one at a time. Prompt n is the raw
 * resource voice_n.
 */
public class SoundPoolUtil implements SoundPool.OnLoadCompleteListener {

    private static SoundPoolUtil instance;
    /**
     * One stream at most, so prompts never overlap.
     */
    private final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private int sampleId;
    private int streamId;

    private SoundPoolUtil() {
        soundPool.setOnLoadCompleteListener(this);
    }

    public static synchronized SoundPoolUtil getInstance() {
        if (instance == null) {
            instance = new SoundPoolUtil();
        }
        return instance;
    }

    public void play(Context context, int index) {
        // Stops and unloads the previous prompt before the next one loads.
        stop();
        // Index 3 looks up raw/voice_3, and getIdentifier gives 0 when there is no such resource,
        // so nothing plays.
        int resId = context.getResources().getIdentifier("voice_" + index, "raw", context.getPackageName());
        if (resId != 0) {
            sampleId = soundPool.load(context, resId, 1);
        }
    }

    @Override
    public void onLoadComplete(SoundPool pool, int id, int status) {
        // Plays only a successful load (status 0) of the newest sample, so a load that finishes
        // after stop or a later play stays silent.
        if (status == 0 && id == sampleId) {
            streamId = pool.play(id, 1, 1, 1, 0, 1);
        }
    }

    public void stop() {
        if (streamId != 0) {
            soundPool.stop(streamId);
        }
        if (sampleId != 0) {
            soundPool.unload(sampleId);
        }
        // Resetting both ids keeps a second stop from acting on stale ids.
        sampleId = 0;
        streamId = 0;
    }
}
