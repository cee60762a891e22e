/*
 * Drives the launcher's start-only commands through the game bridge on Robolectric and checks what
 * each leaves behind: the activity's views and window, the HTTP settings that HttpRequest builds
 * from, recorded intents, logs, or replies that come later. Most tests send a command with send or
 * callJson; the network tests also switch the device's network through Device.network, which
 * changes the active network and broadcasts the change, so what they expect depends on the order
 * of those calls. The exit test swaps in a SecurityManager so that System.exit becomes an
 * exception the test can catch.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;

import org.egret.http.HttpRequest;
import org.egret.launcher.zzrelease.R;
import org.egret.utils.Config;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

import host.Device;

/** The jobs that run from the start alone: callNative, config, token, checkVersion, redirectBrowser,
 *  screenOrientation, getNetWorkInfo, checkNetWork, umeng and exit. */
public class StartTest extends AppCase {

    @Test
    public void callNativeHidesLoadingKeepsScreenOnAndSendsVersion() throws Exception {
        // The loading layout starts visible, so the GONE check after callNative shows that the
        // command hid it, not that it was never shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
        JSONObject version = callJson("callNative", "", "versionInfo");
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        // The window flags hold other bits too, so FLAG_KEEP_SCREEN_ON is tested with a mask
        // rather than by equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("1.0", version.getString("version_name"));
        assertEquals(1, version.getInt("version_code"));
    }

    @Test
    public void configSetsTheServerAndNeedsBothKeys() throws Exception {
        // The second config has no SERVER_PREFIX, and the URL below still uses port 9 and /api: a
        // config that lacks either key changes neither setting.
        send("config", "{\"SERVER_URL\":\"http://127.0.0.1:9\",\"SERVER_PREFIX\":\"/api\"}");
        send("config", "{\"SERVER_URL\":\"http://127.0.0.1:8\"}");
        assertEquals("http://127.0.0.1:9/api/qn/token", HttpRequest.createPostRequest("/qn/token", null).url().toString());
    }

    @Test
    public void tokenIsSentAsBearerAndAnEmptyOneIsIgnored() throws Exception {
        // Config.setServerUrl gives the request below a base address without a config command
        // first.
        Config.setServerUrl("http://127.0.0.1:9");
        send("token", "abc");
        // The empty token is sent second, so the Bearer abc header below shows that it did not
        // replace the stored token.
        send("token", "");
        assertEquals("Bearer abc", HttpRequest.createPostRequest("/qn/token", null).header("Authorization"));
    }

    @Test
    public void checkVersionOffersADownloadOnlyForANewerVersion() throws Exception {
        // Against the build's version code of 1 (see the callNative test), only 2 is newer and
        // gets a download URL; an equal version or an empty argument gives an empty string.
        assertFalse(callJson("checkVersion", "2", "checkVersion").getString("download_url").isEmpty());
        assertEquals("", callJson("checkVersion", "1", "checkVersion").getString("download_url"));
        assertEquals("", callJson("checkVersion", "", "checkVersion").getString("download_url"));
    }

    @Test
    public void redirectBrowserOpensTheAddress() throws Exception {
        send("redirectBrowser", "https://example.org/a");
        // Robolectric records started intents instead of opening them, so this reads back the
        // browser intent the app asked for.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());
    }

    @Test
    public void screenOrientationTurnsAndSendsTheUsableSize() throws Exception {
        // screen_orientation 0 is expected to give landscape; the reply then carries the display's
        // full width and a top of 0.
        JSONObject size = callJson("screenOrientation", "{\"screen_orientation\":0}", "screenOrientation");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.getInt("width"));
        assertEquals(0, size.getInt("top"));
    }

    @Test
    public void getNetWorkInfoDescribesTheActiveNetwork() throws Exception {
        // Device.setUp gives the wifi connection an RSSI of -55, and the app is expected to report
        // a strength of 45 for it.
        Device.network("wifi");
        JSONObject wifi = callJson("getNetWorkInfo", "", "getNetWorkInfo");
        assertEquals("WIFI", wifi.getString("net_work_type"));
        assertTrue(wifi.getBoolean("is_connect"));
        assertEquals(45, wifi.getInt("strength"));
        Device.network("mobile");
        // On mobile the reply has no strength key at all.
        assertFalse(callJson("getNetWorkInfo", "", "getNetWorkInfo").has("strength"));
        Device.network("none");
        // With no network Device sets the active network to null, and the reply is the bare empty
        // object, so it is compared as a string through call.
        assertEquals("{}", call("getNetWorkInfo", "", "getNetWorkInfo"));
    }

    @Test
    public void checkNetWorkReportsChangesOnceStarted() throws Exception {
        // A stop and a pause before any start must leave reporting off: the wifi change below
        // gives no reply within the short wait.
        send("checkNetWork", "{\"action\":\"stop\"}");
        send("checkNetWork", "{\"action\":\"pause\"}");
        Device.network("wifi");
        assertNull(reply("checkNetWork", 300));

        // Only after start does a change bring a reply; the longer wait gives the broadcast time
        // to reach the app.
        send("checkNetWork", "{\"action\":\"start\"}");
        Device.network("wifi");
        assertEquals("WIFI", new JSONObject(reply("checkNetWork", 3000)).getString("net_work_type"));
        // Even while started, losing the network gives no reply.
        Device.network("none");
        assertNull(reply("checkNetWork", 300));

        send("checkNetWork", "{\"action\":\"stop\"}");
        Device.network("mobile");
        assertNull(reply("checkNetWork", 300));
    }

    @Test
    public void umengLogsTheEventAndRejectsOneWithoutParams() throws Exception {
        send("umeng", "{\"event_id\":\"open\",\"params\":{\"from\":\"home\"}}");
        // The first event has params and must log the report line; this one has none and must log
        // an error that names params.
        send("umeng", "{\"event_id\":\"open\"}");
        StringBuilder log = new StringBuilder();
        // ShadowLog keeps what the app wrote with Log, so the lines under this tag can be joined
        // and matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMengNativePlayer")) {
            log.append(item.msg).append('\n');
        }
        // (?s) lets .* run across newlines, and the pattern requires the report line to come
        // before the error line.
        assertTrue(log.toString(), log.toString().matches("(?s).*事件上报\n.*错误：.*params.*"));
    }

    @Test
    public void exitFinishesTheActivityAndEndsTheProcess() throws Exception {
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes, but checkExit throws with the status in its message, so
        // the test survives the exit and can confirm it was 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            runtime.callFromGame("exit", "");
            idle(10);
            // If callFromGame and the idling return without an exit attempt, the test fails here.
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is put back in finally so that exits are not blocked for later
            // tests.
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
    }
}
