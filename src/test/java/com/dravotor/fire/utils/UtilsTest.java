/*
 * Exercises HttpUtil.Get against a local HTTP server and against a closed port, and checks that
 * SPUtil round-trips each supported value type. The helper get turns the asynchronous callback
 * into a blocking call by passing the result through a one-slot queue.
 */
package com.dravotor.fire.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static Object[] get(String url) throws InterruptedException {
        // A capacity of 1 fits the single callback each Get makes, and add would throw if a second
        // one arrived.
        final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(1);
        HttpUtil.Get(url, new IHttpCallBack() {
            @Override
            public void OnHttpRespose(String url, int status, String data) {
                answers.add(new Object[]{url, status, data});
            }
        });
        // Waits up to 20 s, twice the HTTP timeout. poll returns null when the time runs out, and
        // indexing the answer then fails the test.
        return answers.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void getCallsBackWithStatusAndBody() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back later through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/conf");
                // A non-ASCII body checks that HttpUtil's UTF-8 decoding keeps multibyte
                // characters intact.
                byte[] body = (found ? "视频 conf" : "missing").getBytes("UTF-8");
                // The length is taken from the encoded bytes, not from the character count.
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Object[] answer = get(base + "/conf");
            assertEquals(base + "/conf", answer[0]);
            assertEquals(200, answer[1]);
            assertEquals("视频 conf", answer[2]);

            answer = get(base + "/other");
            // An error status still carries its body, which HttpUtil reads from the error stream.
            assertEquals(404, answer[1]);
            assertEquals("missing", answer[2]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getOfARefusedConnectionGivesNoBodyAndANegativeStatus() throws Exception {
        // Binding a port and then closing it leaves a port that is very likely free. The
        // connection is then refused and Get reports its failure pair.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Object[] answer = get("http://127.0.0.1:" + port + "/conf");
        assertTrue((Integer) answer[1] < 0);
        assertEquals("", answer[2]);
    }

    @Test
    public void spUtilKeepsEachValueType() {
        Context context = RuntimeEnvironment.getApplication();
        // One value per branch of SPUtil.put, including a long beyond int range: 1L << 40 =
        // 1099511627776.
        Object[] values = {"text", 7, true, 1.5f, 1L << 40};
        // Each default has the same wrapper class as its value, so get picks the matching typed
        // read.
        Object[] defaults = {"", 0, false, 0f, 0L};
        for (int i = 0; i < values.length; i++) {
            SPUtil.put(context, "key" + i, values[i]);
        }
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], SPUtil.get(context, "key" + i, defaults[i]));
        }
    }
}
