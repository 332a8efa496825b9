/*
 * Test helper: runs the server stand-in once per sandbox, points AppConfig's server setting at it,
 * and waits on Robolectric's main looper for what the app's requests bring.
 */
package com.evvabex.mpaisapluspro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.PortalServer;

final class Portal {
    private static PortalServer server;

    private Portal() {
    }

    static synchronized PortalServer server() throws IOException {
        if (server == null) {
            server = PortalServer.start();
            System.setProperty("mpaisapluspro.server", server.url());
        }
        return server;
    }

    /** Stores a session as a login does. */
    static AdConfig logIn(String mobile, String username) throws IOException {
        server();
        AdConfig session = new AdConfig(RuntimeEnvironment.getApplication());
        session.setLoggedIn(true);
        session.setMobile(mobile);
        session.setUsername(username);
        return session;
    }

    /** Starts the launch menu, which fetches the ad config, and waits until it is stored. */
    static AdConfig loadConfig() throws Exception {
        server();
        Robolectric.buildActivity(MainActivity.class).setup();
        AdConfig config = new AdConfig(RuntimeEnvironment.getApplication());
        await("the ad config", () -> !config.getValue("I10").isEmpty());
        nextStarted();
        return config;
    }

    /** The addresses of the requests that the app queues from now on. */
    static List<String> watchRequests() {
        List<String> urls = new ArrayList<>();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
        return urls;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds; fails after about ten seconds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }
}
