package com.velmenex.sdk.analytics.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyticsUploadTest {

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void eventsArePostedAsOneJsonArrayWhenTheThresholdIsReached() throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/analytics/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(exchange.getRequestMethod() + " " + new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();

        AnalyticsAgent.init(RuntimeEnvironment.getApplication());
        AnalyticsConfig.uploadThreshold = 2;
        AnalyticsConfig.uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/analytics/upload";
        Map<String, Object> props = new HashMap<>();
        props.put("page", "QubaHomeActivity");

        AnalyticsAgent.submitEvent("p_enter_page", props);
        assertNull(bodies.poll(500, TimeUnit.MILLISECONDS));
        AnalyticsAgent.submitEvent("p_leave_page", props);

        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        assertEquals("POST", body.substring(0, 4));
        JsonArray events = JsonParser.parseString(body.substring(5)).getAsJsonArray();
        assertEquals(2, events.size());
        assertEquals("p_enter_page", events.get(0).getAsJsonObject().get("eventId").getAsString());
        assertEquals("p_leave_page", events.get(1).getAsJsonObject().get("eventId").getAsString());
        assertEquals("{\"page\":\"QubaHomeActivity\"}", events.get(1).getAsJsonObject().get("properties").getAsString());
    }
}
