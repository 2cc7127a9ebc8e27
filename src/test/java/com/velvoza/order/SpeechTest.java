/*
 * Drives STTActivity under Robolectric with a synthetic microphone and a local SpeechServer,
 * reached through the JVM's HTTP proxy properties. speak() makes a Tone the source of every
 * AudioRecord and presses the speak button twice around the whole tone; the tests then check
 * either the recognised text or the network-error toast. The proxy properties are global, so
 * keepProxy and restoreProxy save them before each test and put them back after it.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.velvoza.order.activity.STTActivity;
import com.velvoza.stub.speech.SpeechServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    private String proxyHost;
    private String proxyPort;

    /** The microphone: half a second of a 440 Hz tone at 8000 Hz, 16-bit, then silence. */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * 8000 bytes hold 4000 16-bit samples, which last 0.5 s at 8000 Hz; the constructor fills
         * all of them.
         */
        final byte[] pcm = new byte[8000];
        /**
         * Volatile so that an advance made by the thread reading the source is seen by the wait in
         * speak().
         */
        volatile int pos;

        Tone() {
            for (int i = 0; i < pcm.length / 2; i++) {
                // The amplitude is 8000 of a possible 32767; for i = 2 the phase is about 0.691
                // rad, so s is about 5099. Each sample is stored low byte first.
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int n = Math.min(size, pcm.length - pos);
            // Once the tone is used up, a read returns 0 bytes after a 10 ms pause, so a reading
            // loop gets nothing more and does not spin.
            if (n == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            System.arraycopy(pcm, pos, data, offset, n);
            pos += n;
            return n;
        }
    }

    @Before
    public void keepProxy() {
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
    }

    @After
    public void restoreProxy() {
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Starts the screen, speaks the tone between two presses and returns the screen. */
    private static STTActivity speak(int proxyPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        Tone tone = new Tone();
        ShadowAudioRecord.setSourceProvider(record -> tone);
        STTActivity stt = Robolectric.buildActivity(STTActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), STTActivity.class)).setup().get();
        Button button = stt.findViewById(R.id.button_speak);
        button.performClick();
        assertEquals("识别", button.getText().toString());
        // The second press comes only after all 8000 bytes were delivered, so exactly 0.50 s is
        // recorded.
        AppHost.waitFor(() -> tone.pos == tone.pcm.length);
        button.performClick();
        assertEquals("开始", button.getText().toString());
        return stt;
    }

    @Test
    public void speechIsRecordedRecognisedAndShown() throws Exception {
        // Port 0 lets the server take a free port, which getPort() reports.
        SpeechServer server = new SpeechServer("127.0.0.1", 0).start();
        STTActivity stt = speak(server.getPort());
        TextView text = stt.findViewById(R.id.text);
        AppHost.waitFor(() -> text.getText().length() > 0);
        assertEquals("8000 Hz, 0.50 s", text.getText().toString());
        server.stop();
    }

    @Test
    public void unreachableServiceShowsNetworkError() throws Exception {
        SpeechServer server = new SpeechServer("127.0.0.1", 0).start();
        // Stopped at once, so the port is known but nothing listens on it.
        server.stop();
        speak(server.getPort());
        AppHost.waitFor(() -> "google网络异常！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
