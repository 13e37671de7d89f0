/*
 * Runs BaseRequest subclasses against a local HTTP server and an HttpClient whose listener logs
 * start, success and failure. The server has three paths: /echo answers with the method, the X-Ad
 * header and the body, /fail answers 500, and /slow blocks until the release latch opens. Each
 * UrlRequest builds its call from its URL, tag, optional body, headers and config, then executes
 * or enqueues it. The tests check the start and failure entries for a 500 and a timeout, and that
 * cancelling one of two enqueued calls fails only that one.
 */
package com.bytedance.sdk.component.request.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.component.net.core.Call;
import com.bytedance.sdk.component.net.core.Callback;
import com.bytedance.sdk.component.net.core.HttpClient;
import com.bytedance.sdk.component.net.core.Request;
import com.bytedance.sdk.component.request.RequestEvents;
import com.bytedance.sdk.component.request.UrlMatcher;
import com.bytedance.sdk.component.request.callback.RequestCallback;
import com.bytedance.sdk.openadsdk.net.RequestInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    /** A caller's request: its URL, sent through the client it was given. */
    static class UrlRequest extends BaseRequest {
        private final String url;

        UrlRequest(HttpClient client, String url) {
            super(client);
            this.url = url;
            // Registers an interceptor that overrides no method.
            addInterceptor(new RequestInterceptor() {
            }, false);
        }

        /**
         * The tag comes from getTag, so the client can find this call again when the request is
         * cancelled. POST is chosen only when a body is set. Headers and config, including any
         * timeout, are applied before build, since the built request is what the client sends.
         */
        private Call newCall() {
            Request.Builder builder = new Request.Builder().url(url).tag(getTag());
            if (body != null) {
                builder.post(body);
            }
            applyHeaders(builder);
            applyConfig(builder);
            return client.newCall(builder.build());
        }

        @Override
        public UrlMatcher executeCall() {
            try {
                return newCall().execute();
            } catch (IOException e) {
                setErrorMessage(e.getMessage());
                return null;
            }
        }

        @Override
        public void enqueueCall(final RequestCallback callback) {
            // Both outcomes are forwarded with this request instead of the Call, so the caller's
            // callback can read the request's tag.
            newCall().enqueue(new Callback() {
                @Override
                public void onResponse(Call call, UrlMatcher response) {
                    callback.onResponse(UrlRequest.this, response);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(UrlRequest.this, e);
                }
            });
        }
    }

    /**
     * Synchronized because listener callbacks can arrive on client threads while the test thread
     * reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * /slow handlers wait on this; it opens in the cancel test or in stopServer, so no handler
     * outlives its test by more than the 30-second wait.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Two counts, one per /slow request in the cancel test, which must know both reached the
     * server before it cancels.
     */
    private final CountDownLatch arrived = new CountDownLatch(2);
    private HttpServer server;
    private HttpClient client;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; request() reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets a blocked /slow handler leave other exchanges free to run.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            respond(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Ad") + " " + body);
        });
        server.createContext("/fail", exchange -> respond(exchange, 500, "down"));
        server.createContext("/slow", exchange -> {
            arrived.countDown();
            try {
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // answer now
            }
            respond(exchange, 200, "late");
        });
        server.start();
        client = new HttpClient(new RequestEvents.Listener() {
            @Override
            public void onStart(RequestEvents.Event event) {
                events.add("start");
            }

            @Override
            public void onSuccess(RequestEvents.Event event) {
                events.add("success");
            }

            @Override
            public void onFailure(RequestEvents.Event event) {
                events.add("failure");
            }
        });
    }

    /**
     * Sends the status and exact content length before the body. A write failure is ignored
     * because a timed-out or cancelled client may already have hung up.
     */
    private static void respond(com.sun.net.httpserver.HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    @After
    public void stopServer() {
        // Opens the latch before stopping, so blocked /slow handlers return instead of waiting out
        // their 30 seconds.
        release.countDown();
        server.stop(0);
    }

    private UrlRequest request(String path) {
        return new UrlRequest(client, "http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    public void executeSendsHeadersAndBodyAndNotifiesStartAndSuccessOnce() {
        UrlRequest request = request("/echo");
        request.putHeader("X-Ad", "7");
        request.setBody("hello");
        // Setting a body makes the request a POST, so the echo is "POST 7 hello".
        UrlMatcher response = request.execute();
        assertTrue(response.isSuccessful());
        assertEquals("POST 7 hello", response.body());
        assertEquals("[start, success]", events.toString());
    }

    @Test
    public void errorStatusAndTimeoutNotifyFailureOnce() {
        UrlRequest failing = request("/fail");
        UrlMatcher response = failing.execute();
        assertFalse(response.isSuccessful());
        assertEquals(500, response.code());
        // The 500 response is still returned; after notifyFailure the log must hold exactly one
        // start and one failure.
        failing.notifyFailure();
        assertEquals("[start, failure]", events.toString());

        UrlRequest slow = request("/slow");
        // With a 300 ms timeout and /slow held by the latch, execute returns null, the message
        // mentions the timeout, and one more start and failure are logged.
        slow.setTimeoutMillis(300, TimeUnit.MILLISECONDS);
        assertNull(slow.execute());
        assertTrue(slow.getErrorMessage(), slow.getErrorMessage().contains("timed out"));
        assertEquals("[start, failure, start, failure]", events.toString());
    }

    @Test
    public void enqueueAndCancelByTagAbortOnlyTheTaggedCall() throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(BaseRequest request, UrlMatcher response) {
                results.add(request.getTag() + " " + response.body());
            }

            @Override
            public void onFailure(BaseRequest request, IOException e) {
                results.add(request.getTag() + " " + e.getMessage());
            }
        };
        UrlRequest canceled = request("/slow");
        UrlRequest kept = request("/slow");
        canceled.enqueue(callback);
        kept.enqueue(callback);
        // Both /slow handlers have counted down, so both calls are in flight before one is
        // cancelled.
        assertTrue(arrived.await(20, TimeUnit.SECONDS));

        // The cancelled call reports "Canceled" while the other is still blocked; opening the
        // latch then lets the kept call get "late".
        canceled.cancel();
        assertEquals(canceled.getTag() + " Canceled", results.poll(20, TimeUnit.SECONDS));
        release.countDown();
        assertEquals(kept.getTag() + " late", results.poll(20, TimeUnit.SECONDS));
        // Sorted because the two calls report from different threads in no fixed order: two
        // starts, one failure for the cancelled call and one success.
        Collections.sort(events);
        assertEquals("[failure, start, start, success]", events.toString());
    }
}
