/*
 * Tests the REST client's static entry points against a MockWebServer bound to a free loopback
 * port. The enveloped API returns the "d" payload when "c" is 0 and otherwise fails with a
 * WrapperError that carries "c". The second API parses plain bodies. A changed base URL is saved
 * to shared preferences and used by the next client. doGet hands only successful bodies to its
 * listener. setUp points the base URL at a fresh server, so each test talks to its own server.
 */
package com.eltezo.kooping.api;

import static org.junit.Assert.*;

import com.eltezo.kooping.api.base.WrapperError;
import com.eltezo.kooping.api.model.PanoResBody;
import com.eltezo.kooping.api.model.ScreenModeResBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.storage.ApiConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class KooPingServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system choose a free port, so tests never collide on a fixed one.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Set before any client is built in the test, so getApi targets this server.
        KooPingService.setBaseUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void envelopeGivesPayloadOrWrapperErrorWithItsCode() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"d\":{\"showType\":2},\"m\":\"ok\",\"c\":0}"));
        ScreenModeResBody mode = KooPingService.getApi().getScreenMode("tk").blockingFirst();
        assertEquals(2, mode.getShowType());
        // The token passed to getScreenMode goes out as the KooPingToken request header.
        assertEquals("tk", server.takeRequest().getHeader("KooPingToken"));

        // A nonzero code fails even when a payload is present; the error's status code is that
        // code, here 401.
        assertEquals(Long.valueOf(401), errorCode("{\"d\":{\"showType\":2},\"m\":\"no\",\"c\":401}"));
        // c = 0 without a payload is an error too
        assertEquals(Long.valueOf(0), errorCode("{\"d\":null,\"m\":\"no task\",\"c\":0}"));
    }

    /**
     * Enqueues the body and expects the call to fail. blockingFirst rethrows the stream error
     * inside a RuntimeException, and the WrapperError is read from its cause. Returns that status
     * code, or fails the test if a value arrives.
     */
    private Long errorCode(String body) {
        server.enqueue(new MockResponse().setBody(body));
        try {
            KooPingService.getApi().getScreenMode("tk").blockingFirst();
        } catch (RuntimeException e) {
            return ((WrapperError) e.getCause()).getStatusCode();
        }
        fail("no error");
        // Never reached after fail; needed only so the method compiles.
        return null;
    }

    @Test
    public void otherApiParsesPlainBodies() {
        // "data" is itself a JSON string, and getData is expected to return it as text, unparsed.
        server.enqueue(new MockResponse().setBody("{\"data\":\"{\\\"panoSnenes\\\":[]}\"}"));
        PanoResBody body = KooPingService.getOtherApi().getXiaoguotu("p1").blockingFirst();
        assertEquals("{\"panoSnenes\":[]}", body.getData());
    }

    @Test
    public void changedBaseUrlIsStoredAndUsedByTheNextClient() throws Exception {
        MockWebServer other = new MockWebServer();
        other.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // Builds a client on the old URL first, so the test shows that setBaseUrl replaces a
            // client that already exists.
            KooPingService.getApi();
            String url = other.url("/").toString();
            KooPingService.setBaseUrl(url);
            assertEquals(url, RuntimeEnvironment.getApplication().getSharedPreferences("BASE_URL", 0)
                    .getString("KooPingBaseUrl", null));
            // Clearing the in-memory value shows getBaseUrl falls back to the URL stored in
            // preferences.
            ApiConfig.baseUrl = null;
            assertEquals(url, ApiConfig.getBaseUrl());

            // No "m" field here: a missing message is fine when c is 0.
            other.enqueue(new MockResponse().setBody("{\"d\":{\"showType\":1},\"c\":0}"));
            assertEquals(1, KooPingService.getApi().getScreenMode("tk").blockingFirst().getShowType());
            assertEquals(1, other.getRequestCount());
            // The first server received nothing, so the cached client was not reused.
            assertEquals(0, server.getRequestCount());
        } finally {
            other.shutdown();
        }
    }

    @Test
    public void doGetHandsOnlySuccessfulBodiesToItsListener() throws Exception {
        // MockWebServer answers in queue order, whatever the path: the 500 goes to the first
        // request and "item" to the second.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("broken"));
        server.enqueue(new MockResponse().setBody("item"));
        final StringBuilder got = new StringBuilder();
        // A count of 1 expects a single callback; a call for the 500 would add "broken;" to got.
        final CountDownLatch latch = new CountDownLatch(1);
        KooPingService.ResponseListener listener = response -> {
            got.append(response).append(';');
            latch.countDown();
        };
        KooPingService.doGet(server.url("/a").toString(), listener);
        // Waits until /a has taken the 500 before sending /b, so the two requests cannot swap
        // responses.
        server.takeRequest(5, TimeUnit.SECONDS);
        KooPingService.doGet(server.url("/b").toString(), listener);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("item;", got.toString());
    }
}
