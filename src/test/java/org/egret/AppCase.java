package org.egret;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.launcher.zzrelease.MainActivity;
import org.egret.utils.Config;
import org.egret.utils.MyAVPlayer;
import org.egret.utils.NetWorkMonitor;
import org.egret.utils.Recorder;
import org.egret.utils.SoundPlayer;
import org.egret.utils.WxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import host.Device;

/**
 * Each test starts the app as the start command does: a new process (no singletons left), the
 * host's device, MainActivity, and the runtime stand-in in the game's place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected MainActivity activity;
    protected EgretNativeAndroid runtime;
    private int read;

    @Before
    public void startApp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{NetWorkMonitor.class, Recorder.class, MyAVPlayer.class,
                SoundPlayer.class, WxHelper.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(Config.class, "map").clear();
        Device.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runtime = activity.getDispatch().getLauncher();
    }

    /** The game calls the command, and the main looper runs. */
    protected void send(String command, String payload) {
        assertTrue(runtime.callFromGame(command, payload));
        idle(10);
    }

    /** The game calls the command; the next reply on key, or null. */
    protected String call(String command, String payload, String key) throws Exception {
        assertTrue(runtime.callFromGame(command, payload));
        return reply(key, 10000);
    }

    protected JSONObject callJson(String command, String payload, String key) throws Exception {
        return new JSONObject(call(command, payload, key));
    }

    /** The next reply on key within wait ms, the main looper and the clock running meanwhile; else null. */
    protected String reply(String key, long wait) throws Exception {
        for (long end = System.currentTimeMillis() + wait; System.currentTimeMillis() < end; ) {
            idle(20);
            for (; read < runtime.replies.size(); read++) {
                if (runtime.replies.get(read)[0].equals(key)) {
                    return runtime.replies.get(read++)[1];
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Points the app at a server that answers every request with an empty object. */
    protected HttpServer emptyServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        send("config", "{\"SERVER_URL\":\"http://127.0.0.1:" + server.getAddress().getPort() + "\",\"SERVER_PREFIX\":\"\"}");
        return server;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
