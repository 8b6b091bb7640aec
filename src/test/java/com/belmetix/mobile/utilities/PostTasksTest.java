/*
 * Runs the accepted-offer and analytics ping tasks against a local HttpServer whose handler
 * records each request into a blocking queue that the test thread polls. The delegate appends each
 * callback to events, so tests can assert the exact callback order. postOffer builds the
 * registration, AdManager and headers, waits up to ten seconds for the task's result, then idles
 * Robolectric's main looper so queued callbacks run before any assertion. Each test gets a fresh
 * server on a free port, stopped afterwards.
 */
package com.belmetix.mobile.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmetix.mobile.models.AppInfo;
import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.AdManager;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pings go to a recording HTTP server of the test's own on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTasksTest {

    /**
     * One recorded request: its path, its query split into name and value, and its request
     * headers.
     */
    private static class Request {
        String path;
        Map<String, String> query = new HashMap<String, String>();
        Headers headers;
    }

    /**
     * Filled on the server's handler thread and read on the test thread, so a thread-safe queue
     * with timed poll is used.
     */
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
    /**
     * Callback names in the order they arrived; tests compare it to a full expected list, so an
     * extra or missing callback fails.
     */
    private final List<String> events = new ArrayList<String>();
    private final PostAcceptedOfferAsyncTask.PostAcceptedOfferDelegate delegate =
        new PostAcceptedOfferAsyncTask.PostAcceptedOfferDelegate() {
            public void offerPosting() { events.add("posting"); }
            public void offerPosted(int result) { events.add("posted " + result); }
            public void offerPostCancelled() { events.add("cancelled"); }
        };
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (query != null) {
                // Each pair is split at its first = only, so a value may itself contain =.
                for (String pair : query.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    request.query.put(keyValue[0], keyValue[1]);
                }
            }
            request.headers = exchange.getRequestHeaders();
            // Status 204 with length -1 sends no body; the request is queued only after the
            // exchange is closed.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            requests.add(request);
        });
        server.start();
        // The context at / catches every path, so the /ping path is only checked, not routed.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void postOffer(String toUrl, Offer offer) throws Exception {
        // A LinkedHashMap keeps the email then zip order that AdManager hands out.
        Map<String, String> registration = new LinkedHashMap<String, String>();
        registration.put("email", "ann@mail.example");
        registration.put("zip", "10001");
        AdManager adManager = new AdManager(registration, new AppInfo("sub-9"));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Sdk", "utilities");

        PostAcceptedOfferAsyncTask task = new PostAcceptedOfferAsyncTask(delegate);
        // get blocks until the background step returns or ten seconds pass; every case here
        // expects a result of 0.
        assertEquals(Integer.valueOf(0), task.execute(toUrl, offer, adManager, headers).get(10, TimeUnit.SECONDS));
        // Robolectric holds main-thread callbacks in the looper queue; idling runs them so
        // offerPosted is recorded before events is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedOfferPingCarriesRegistrationOfferAndHeaders() throws Exception {
        postOffer(url, new Offer(11, 22, 33, "http://offer.example/privacy"));

        Request request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("/ping", request.path);
        assertEquals("ann@mail.example", request.query.get("email"));
        assertEquals("10001", request.query.get("zip"));
        // The deal id is only required to appear as some query value; its parameter name is not
        // pinned.
        assertTrue(request.query.containsValue("11"));
        assertEquals("22", request.query.get("pflexoid"));
        assertEquals("33", request.query.get("pflexcrid"));
        assertEquals("sub-9", request.query.get("pflexsubsrcid"));
        assertEquals("utilities", request.headers.getFirst("X-Sdk"));
        assertEquals(List.of("posting", "posted 0"), events);
    }

    @Test
    public void offerPingEndsInPostedWhenNothingIsSent() throws Exception {
        // A null offer sends no request yet still ends in posted 0.
        postOffer(url, null);
        int closedPort;
        // Binding to port 0 and closing the socket leaves a port that nothing listens on, so the
        // second ping's connection fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        postOffer("http://127.0.0.1:" + closedPort + "/ping", new Offer(11, 22, 33, null));

        // Neither the null offer nor the failed connection reached the recording server.
        assertNull(requests.poll(200, TimeUnit.MILLISECONDS));
        // Both failures report the same result as a delivered ping: posting, then posted 0.
        assertEquals(List.of("posting", "posted 0", "posting", "posted 0"), events);
    }

    @Test
    public void cancelledOfferPingTellsTheDelegate() {
        PostAcceptedOfferAsyncTask task = new PostAcceptedOfferAsyncTask(delegate);
        // Cancelling before execute still lets posting be reported, but the outcome goes to
        // offerPostCancelled instead of offerPosted.
        task.cancel(true);
        task.execute(url, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("posting", "cancelled"), events);
    }

    @Test
    public void analyticsPingSendsItsHeaders() throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Sdk", "utilities");
        // Each get waits for its request to finish, so the queue holds the request with headers
        // first and the one without second.
        assertEquals(Integer.valueOf(0), new PostAnalyticsUrlTask().execute(url, headers).get(10, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(0), new PostAnalyticsUrlTask().execute(url, null).get(10, TimeUnit.SECONDS));

        assertEquals("utilities", requests.poll(10, TimeUnit.SECONDS).headers.getFirst("X-Sdk"));
        // With null headers no X-Sdk header arrives, and getFirst gives null for an absent name.
        assertNull(requests.poll(10, TimeUnit.SECONDS).headers.getFirst("X-Sdk"));
    }
}
