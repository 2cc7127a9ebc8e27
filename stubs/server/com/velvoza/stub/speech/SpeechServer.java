/*
 * Stand-in for the remote speech recognition service that GoogleHelper.post calls at its fixed URL
 * (POST /speech-api/v1/recognize, body FLAC). For tests and local runs only. The app's URL stays as
 * it is: point the JVM's http.proxyHost / http.proxyPort at this server and it receives the request.
 * It decodes no audio: the "utterance" is computed from the FLAC header it received (sample rate and
 * duration), and the reply has the service's shape {"status":0,"id":...,"hypotheses":[{"utterance":...}]}.
 * A body that is not FLAC gets status 5 with no hypotheses. Use new SpeechServer(host, port).start(),
 * then getPort() and stop().
 */
package com.velvoza.stub.speech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;

public class SpeechServer {
    private final HttpServer http;

    public SpeechServer(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/speech-api/v1/recognize", this::recognize);
    }

    public SpeechServer start() {
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void recognize(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        CRC32 crc = new CRC32();
        crc.update(body);
        String json;
        // "fLaC", then the STREAMINFO block header (4 bytes) and its 10 bytes of block/frame sizes;
        // the next 64 bits hold sample rate (20), channels-1 (3), bits-1 (5) and total samples (36).
        if (body.length >= 26 && new String(body, 0, 4, StandardCharsets.US_ASCII).equals("fLaC") && (body[4] & 0x7f) == 0) {
            long v = ByteBuffer.wrap(body, 18, 8).getLong();
            int rate = (int) (v >>> 44);
            long samples = v & 0xFFFFFFFFFL;
            String utterance = String.format(Locale.ROOT, "%d Hz, %.2f s", rate, rate == 0 ? 0.0 : samples / (double) rate);
            json = "{\"status\":0,\"id\":\"" + Long.toHexString(crc.getValue()) + "\",\"hypotheses\":[{\"utterance\":\""
                    + utterance + "\",\"confidence\":1.0}]}";
        } else {
            json = "{\"status\":5,\"id\":\"" + Long.toHexString(crc.getValue()) + "\",\"hypotheses\":[]}";
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
