package cn.sylato.util;

import voice.encoder.VoicePlayer;

/**
 * The one sound-wave player of the app, so a new pairing stops the sound of the last one.
 */
public class MyVoicePlayer {

    private static VoicePlayer player;

    /**
     * This is synchronized so two threads racing on the first call cannot create two players.
     */
    public static synchronized VoicePlayer getInstance() {
        if (player == null) {
            player = new VoicePlayer();
        }
        return player;
    }
}
