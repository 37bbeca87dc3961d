/*
 * Feeds data messages to the messaging service and checks the promotion notification it posts once
 * both the picture and the icon have downloaded from a local HTTP server. The server records each
 * requested path in downloads, and awaitNotification idles the main looper until notification
 * 11221 appears or time runs out. The tests cover a package name turned into a store link, an
 * https package name opened as given, and messages missing the icon URL or the package name, which
 * post nothing.
 */
package com.velvinia.bachonkinazmain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Copy-on-write, as the server's handler thread appends paths while the test thread reads the
     * list.
     */
    private final List<String> downloads = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private MyFirebaseMessagingService service;

    @Before
    public void startImageServer() throws Exception {
        // Every path is answered with this drawable's PNG bytes, so any image URL decodes; the
        // path is relative, so tests must run from the module directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/pothoharipromo.png"));
        // Port 0 lets the system pick a free port, which message reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            downloads.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @After
    public void stopImageServer() {
        // Stopping without delay frees the port before the next test starts its own server.
        server.stop(0);
    }

    /**
     * Builds the data keys the service reads, with both image URLs pointing at this server.
     */
    private Map<String, String> message(String packageName) {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Map<String, String> data = new HashMap<>();
        data.put("title", "New drama");
        data.put("url", base + "/picture.png");
        data.put("iconUrl", base + "/icon.png");
        data.put("adDescription", "Watch it now");
        data.put("adSummary", "Every episode");
        data.put("packageName", packageName);
        return data;
    }

    /** Idles the main looper, where Volley answers, until the notification is posted or time runs out. */
    private Notification awaitNotification(long millis) throws InterruptedException {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // Polls every 20 ms until the deadline; 10_000 ms becomes a budget of 10,000,000,000 ns.
        // On timeout it returns null, which the negative tests expect.
        for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(manager).getNotification(11221);
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    private static Intent tapTarget(Notification n) {
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void dataMessagePostsPromotionAfterBothDownloads() throws Exception {
        service.onMessageReceived(new RemoteMessage(message("com.example.drama")));

        Notification n = awaitNotification(10_000);
        // The picture is requested before the icon, and each exactly once.
        assertEquals(List.of("/picture.png", "/icon.png"), downloads);
        assertEquals("New drama", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch it now", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Every episode", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.drama", tapTarget(n).getDataString());
    }

    @Test
    public void httpsPackageNameOpensTheLink() throws Exception {
        service.onMessageReceived(new RemoteMessage(message("https://example.com/drama")));

        Intent tap = tapTarget(awaitNotification(10_000));
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.com/drama", tap.getDataString());
    }

    @Test
    public void messageWithoutIconOrPackageNamePostsNothing() throws Exception {
        Map<String, String> data = message("com.example.drama");
        data.remove("iconUrl");
        service.onMessageReceived(new RemoteMessage(data));

        assertNull(awaitNotification(2_000));
        // Without iconUrl only the picture is fetched and no notification follows.
        assertEquals(List.of("/picture.png"), downloads);

        // A null package name likewise posts no notification.
        service.onMessageReceived(new RemoteMessage(message(null)));
        assertNull(awaitNotification(2_000));
    }
}
