// Stand-in for the sound-wave pairing library's player (voice.encoder.VoicePlayer): plays each hex digit as a tone of its frequency.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
    private static final int RATE = 44100;
    private static final int TONE_MS = 50;
    private int[] freqs;
    private volatile boolean playing;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    /**
     * Plays the text count times, with muteMs of silence between rounds, until stop().
     */
    public void play(String text, int count, int muteMs) {
        playing = true;
        int n = RATE * TONE_MS / 1000;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, n * 2, AudioTrack.MODE_STREAM);
        track.play();
        short[] pcm = new short[n];
        for (int r = 0; r < count && playing; r++) {
            for (int i = 0; i < text.length() && playing; i++) {
                int f = freqs[Character.digit(text.charAt(i), 16)];
                for (int k = 0; k < n; k++)
                    pcm[k] = (short) (Math.sin(2 * Math.PI * f * k / RATE) * 16000);
                track.write(pcm, 0, n);
            }
            try {
                Thread.sleep(muteMs);
            } catch (InterruptedException e) {
                break;
            }
        }
        track.release();
        playing = false;
    }

    public void stop() {
        playing = false;
    }
}
