/*
 * Starts a local HttpServer on a free port, points ProxyConfig.LIST_SERVER_PROPERTY at it and runs
 * the "asr_tencent" recogniser on a small audio file. The server answers according to the
 * X-TC-Action header. The test then sleeps and idles the main looper until onSuccess or onFailed
 * has stored a result. @After stops the server and clears the property so that no later test
 * reaches it.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvovik.model.TextNode;
import com.sun.net.httpserver.HttpServer;
import com.ve.proxy.core.ProxyConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The cloud recogniser's engine ("asr_tencent"), pointed at this machine by the list server
 * setting: the task it creates is polled until it succeeds, and the task's timed lines (minutes:
 * seconds; a line with a third field other than 0 is left out) come back as text nodes in seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class TextSearcherTest {
    /**
     * Created inside the test and stopped in stop().
     */
    private HttpServer server;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @After
    public void stop() {
        // Stops without delay and clears the property the test set.
        server.stop(0);
        System.clearProperty(ProxyConfig.LIST_SERVER_PROPERTY);
    }

    @Test
    public void theTasksLinesComeBackAsTextNodes() throws Exception {
        // Port 0 lets the system choose a free port; the port is read back when the property is
        // set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A CreateRecTask request gets task id 7, and every other request, each status poll,
            // gets a success answer. Of its three lines the middle has a third field of 1 and is
            // dropped, which leaves two nodes.
            String answer = "CreateRecTask".equals(exchange.getRequestHeaders().getFirst("X-TC-Action"))
                    ? "{\"Response\":{\"Data\":{\"TaskId\":7}}}"
                    : "{\"Response\":{\"Data\":{\"StatusStr\":\"success\",\"Result\":"
                    + "\"[0:1.500,0:3.000]  Hello there\\n[0:3.000,0:4.000,1]  aside\\n[1:00.000,1:02.250]  Bye\\n\"}}}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // Sends the exact body length, so the client can read the whole answer.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(ProxyConfig.LIST_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "speech.mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            // The audio file holds the bytes that LocalSpeechRecognizerTest.wav(1600) returns.
            out.write(LocalSpeechRecognizerTest.wav(1600));
        }

        Object[] result = new Object[1];
        AsrUtils.createAsr("asr_tencent", "16k_en").start(RuntimeEnvironment.getApplication(), new AsrListener() {
            @Override
            public void onSuccess(List<TextNode> nodes) {
                result[0] = nodes;
            }

            @Override
            public void onFailed(String msg) {
                result[0] = "failed " + msg;
            }
        }, audio.getAbsolutePath());
        // Waits up to 3000 rounds of 20 ms, about 60 s, and idles the main looper each round so
        // that callbacks posted there can run.
        for (int i = 0; i < 3000 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // If onFailed ran, the slot holds a String and this cast throws ClassCastException; if
        // time ran out, it is null and the size check throws.
        List<TextNode> nodes = (List<TextNode>) result[0];
        assertEquals(2, nodes.size());
        assertEquals("Hello there", nodes.get(0).getText());
        assertEquals(1.5f, nodes.get(0).getBegin(), 0.001f);
        assertEquals(3f, nodes.get(0).getEnd(), 0.001f);
        // "1:00.000" is 1 x 60 + 0 = 60 s, and "1:02.250" becomes 62.25 s.
        assertEquals(60f, nodes.get(1).getBegin(), 0.001f);
        assertEquals(62.25f, nodes.get(1).getEnd(), 0.001f);
    }
}
