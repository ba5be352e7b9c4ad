/*
 * Robolectric tests that turn PlatformManager's analytics SDKs on and off through the app's
 * meta-data and check how each one reacts, using either the Robolectric log or the requests caught
 * by a local HTTPS server. setUp gives every test the live meta-data bundle, so keys put into it
 * are what the next initSDK or lifecycle call reads. The Adjust test points Adjust's URLs and TLS
 * setup at the local server, whose handler queues each request for next() to take in arrival
 * order. The other tests call initSDK and the lifecycle methods in sequence and judge the outcome
 * from log text alone.
 */
package com.fennenor.traffic.fever.racing.data.analysis;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.AdjustFactory;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.adjust.sdk.network.UtilNetworking;
import com.fennenor.traffic.fever.racing.data.analysis.platform.AdjustPla;
import com.fennenor.traffic.fever.racing.data.analysis.platform.AppsFlyerPla;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welsatec.game.AdjustHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class PlatformManagerTest {
    /**
     * The mutable bundle held inside the shadow package manager, not a copy, so a put made in a
     * test is seen by the next read of the app's meta-data without reinstalling the package.
     */
    Bundle meta;
    /**
     * Filled by the server's handler thread and drained by next() on the test thread, hence a
     * blocking queue; each entry reads "METHOD URI body".
     */
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        // The app's meta-data as the package manager hands it out; the manifest ships every switch off.
        meta = Shadows.shadowOf(AppStart.mApp.getPackageManager()).getInternalMutablePackageInfo(AppStart.mApp.getPackageName()).applicationInfo.metaData;
        // Granted so that code checking for the INTERNET permission under Robolectric finds it
        // held.
        Shadows.shadowOf(AppStart.mApp).grantPermissions(Manifest.permission.INTERNET);
        // Whatever an SDK sends elsewhere than 127.0.0.1 goes to a closed local port, for the rest of the run too.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
    }

    /**
     * Matches any log message containing the text, whatever its tag or level, so a negative check
     * covers every line logged so far in the test.
     */
    boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** A stand-in for Adjust's server on 127.0.0.1 (HTTPS, its own certificate) that records each request. */
    void adjustStandIn() throws Exception {
        // The key pair is made once with the running JDK's keytool and kept under target/, so
        // later runs skip this step. A non-zero keytool exit fails the test, and the IP SAN lets a
        // client that checks the host name accept the certificate for 127.0.0.1.
        File store = new File("target/standin.p12");
        if (!store.exists()) {
            assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin").start().waitFor());
        }
        // The one keystore serves as both key store and trust store, so the server presents this
        // self-signed certificate and a client using the same context trusts exactly that
        // certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "standin".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 lets the system pick a free port, which is read back when the URL is built; a
        // backlog of 0 means the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every request is recorded before the reply is sent, and the reply always carries the
        // same adid, which the test later expects getAdjustAdId to return.
        server.createContext("/", ex -> {
            received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"adid\":\"standin-adid\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        // The previous options are captured first and applied inside the replacement, so the only
        // change to each Adjust connection is the socket factory that trusts the local
        // certificate.
        UtilNetworking.IConnectionOptions defaults = AdjustFactory.getConnectionOptions();
        AdjustFactory.setConnectionOptions((connection, clientSdk) -> {
            defaults.applyConnectionOptions(connection, clientSdk);
            connection.setSSLSocketFactory(ssl.getSocketFactory());
        });
        String url = "https://127.0.0.1:" + server.getAddress().getPort();
        // All three URLs point at the same server, so only the request path, such as /session or
        // /event, tells requests apart.
        AdjustFactory.setBaseUrl(url);
        AdjustFactory.setGdprUrl(url);
        AdjustFactory.setSubscriptionUrl(url);
    }

    /**
     * Waits up to 20 s for each queued request and returns the first POST whose URI starts with
     * path. Entries that don't match are dropped for good, so calls must ask for paths in the
     * order they are sent, and a queue that stays empty for 20 s fails the test.
     */
    String next(String path) throws InterruptedException {
        for (String r; (r = received.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (r.startsWith("POST " + path)) return r;
        }
        fail("nothing sent to " + path);
        return null;
    }

    @Test
    public void adjustStartsByItsSwitchAndGameEventsReachIt() throws Exception {
        adjustStandIn();
        // A token is present while the switch is off, so the first initSDK shows that a token
        // alone does not start Adjust.
        meta.putString("ADJUST_APPTOKEN", "0ff0ff0ff0ff");
        PlatformManager.initSDK(); // switch off: Adjust stays unstarted
        meta.putBoolean("ADJUST_SWITCH", true);
        meta.putString("ADJUST_APPTOKEN", "abcdefabcdef");
        // The meta-data says "live", yet the session assertion below expects environment=sandbox
        // in the request.
        meta.putString("ADJUST_ENVIRONMENT", "live");
        PlatformManager.initSDK();
        // An empty string, not null, while no reply from the server has arrived yet.
        assertEquals("", PlatformManager.getAdjustAdId());
        // The session request is awaited only after an activity has gone through setup, the point
        // at which the test expects it to be sent.
        Robolectric.buildActivity(Activity.class).setup();
        String session = next("/session");
        assertTrue(session, session.contains("app_token=abcdefabcdef") && session.contains("environment=sandbox"));

        // Each pair is an event name and value for AdjustHelper.AdjustEvent. With the AdEvent call
        // and the two direct trackEvent calls there are 20 calls, but only 13 /event requests are
        // read, so the test expects the rest, such as the unknown name "nope" and the empty token,
        // to send nothing.
        String[][] events = {{"video", "5"}, {"video", "7"}, {"mission_start", "1"}, {"mission_start", "60"},
                {"mission_start", "65"}, {"mission_start", "70"}, {"mission_clear", "2"}, {"mission_clear", "0"},
                {"mission_clear", "120"}, {"mode_endless", ""}, {"cost_cash", "250000"}, {"cost_cash", "12"},
                {"stay_day", "7"}, {"stay_day", "2"}, {"video_relive", ""}, {"show_relive", ""}, {"nope", "1"}};
        for (String[] e : events) AdjustHelper.AdjustEvent(e[0], e[1]);
        AdjustHelper.AdEvent("video", "admob");
        AdjustPla.trackEvent("");
        AdjustPla.trackEvent("e9ot0n");
        List<String> tokens = new ArrayList<>();
        Pattern token = Pattern.compile("event_token=(\\w+)");
        // A missing token is recorded as "?" instead of stopping the loop, so a failure shows the
        // whole sequence; the list must match in both content and order.
        for (int i = 0; i < 13; i++) {
            Matcher m = token.matcher(next("/event"));
            tokens.add(m.find() ? m.group(1) : "?");
        }
        assertEquals(List.of("94wvwu", "7x3v70", "crugz3", "43yftf", "5mdubw", "4apo97", "5xy98c", "dy2hc3", "gs4jmh",
                "q7ips5", "bgq90g", "wl7x0o", "e9ot0n"), tokens);
        // Once the server has replied, the ad id is the adid value from the response body.
        assertEquals("standin-adid", PlatformManager.getAdjustAdId());
        assertEquals("Organic", AdjustPla.getChannel());
    }

    @Test
    public void umengAndGameAnalyticsFollowTheirSwitchesAndKeys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any initSDK in this test, lifecycle calls must log nothing that mentions Umeng.
        PlatformManager.onCreate(activity);
        PlatformManager.onResume(activity);
        assertFalse(logged("Umeng")); // UMENG_SWITCH off
        meta.putBoolean("UMENG_SWITCH", true);
        // initSDK is run again only after the switch is turned on, and each of the four lifecycle
        // calls that follow must then be logged by UmengGamePla.
        PlatformManager.initSDK();
        PlatformManager.onCreate(activity);
        PlatformManager.onResume(activity);
        PlatformManager.onPause(activity);
        PlatformManager.onExit(activity);
        for (String step : new String[]{"onCreate", "onResume", "onPause", "onExit"}) assertTrue(step, logged("UmengGamePla " + step));
        assertFalse(logged("UmengPla on")); // the game agent goes first
        assertFalse(logged("no-game scenario")); // the game agent takes the calls

        // The GA key and secret are read when onCreate runs, with no initSDK in between.
        meta.putString("GA_KEY", "gakey");
        PlatformManager.onCreate(activity); // no secret
        meta.putString("GA_SECRET", "gasecret");
        // With both key and secret set, initGaAnalySwitch(false) is still enough to keep onCreate
        // from initialising.
        PlatformManager.initGaAnalySwitch(false);
        PlatformManager.onCreate(activity);
        assertFalse(logged("initialized"));
        PlatformManager.initGaAnalySwitch(true);
        PlatformManager.onCreate(AppStart.mApp); // not an activity: the one in front
        // The log line carries the build and the key taken from meta-data.
        assertTrue(logged("initialized: build 1.0, game key gakey"));
    }

    @Test
    public void appsFlyerEventsReachTheSdkAndFacebookSwitchIsRead() {
        meta.putBoolean("APPSFLYER_SWITCH", true); // but no dev key: AppsFlyer is not started
        meta.putBoolean("FACEBOOK_SWITCH", true);
        PlatformManager.initSDK();
        assertTrue(logged("APPSFLYER_DEV_KEY is null"));
        assertTrue(logged("FacebookPla switch==>true"));
        // With the SDK's log level at WARNING, the test expects the SDK to log its refusal,
        // because no dev key was ever given.
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.WARNING);
        // The event is passed on with a one-entry value map; the refusal message is the proof that
        // it reached the SDK.
        AppsFlyerPla.trackEvent("level_up", Collections.singletonMap("level", 3));
        assertTrue(logged("cannot send any event without providing DevKey"));
    }
}
