// Stand-in for the camera's microphone on the sound-wave pairing player (voice.encoder.VoicePlayer): CameraStandIn hears
// the played text (hex of the bytes: SSID length + '0', SSID, key length + '0', key, ...) and reads the network from it.
package cn.sylato.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

import voice.encoder.VoicePlayer;

@Implements(value = VoicePlayer.class, isInAndroidSdk = false)
public class ShadowVoicePlayer {
    @Implementation
    protected void play(String text, int count, int muteMs) {
        byte[] b = new byte[text.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        int n = b[0] - '0', m = b[1 + n] - '0';
        CameraStandIn.pair(new String(b, 1, n, StandardCharsets.UTF_8), new String(b, 2 + n, m, StandardCharsets.UTF_8), 0);
    }
}
