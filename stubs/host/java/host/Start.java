package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.http.HttpClient;
import org.egret.launcher.zzrelease.MainActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;

/**
 * The start command's host part: runs the app's MainActivity under Robolectric as Android would,
 * with the runtime stand-in in the game's place. Each line on standard input is the game calling a
 * command ("command payload"), or, starting with #, the device's side: #network wifi|mobile|none,
 * #allow, #pick FILE, #camera FILE, #wait SECONDS. The runtime stand-in prints each reply to the
 * game as "key text"; what Android shows is printed here, behind "# ", and the app's log goes to
 * standard error. End of input ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private MainActivity activity;
    private EgretNativeAndroid runtime;
    private int orientation;
    private ShadowActivity.PermissionsRequest request;
    private boolean finishing;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Servers servers = Servers.start();
        System.out.println("# app server http://127.0.0.1:" + servers.appPort + ", Qiniu uploads http://127.0.0.1:"
                + servers.qiniuPort + " (stored in " + servers.store + "), Qiniu region query https://uc.qbox.me (127.0.0.1:443)");
        ShadowLog.stream = System.err;
        Device.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runtime = activity.getDispatch().getLauncher();
        orientation = activity.getRequestedOrientation();
        Runtime.getRuntime().addShutdownHook(new Thread(this::report));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String payload = space < 0 ? "" : line.substring(space + 1).trim();
            switch (name) {
                case "#network" -> Device.network(payload);
                case "#allow" -> Device.allow(activity);
                case "#pick" -> Device.pick(activity, payload);
                case "#camera" -> Device.camera(activity, payload);
                case "#wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(payload) * 1000)));
                default -> {
                    if (!runtime.callFromGame(name, payload)) {
                        System.out.println("# no native command " + name);
                    }
                }
            }
            settle();
        }
        activity.finish();
        settle();
    }

    /** The main looper runs and the app's clock moves with real time for a second, and on while the app's HTTP calls run. */
    private void settle() throws Exception {
        OkHttpClient http = ReflectionHelpers.getStaticField(HttpClient.class, "okHttpClient");
        for (long start = System.currentTimeMillis(), now = start; now - start < 20000; now = System.currentTimeMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Device.Started started : Device.started(activity)) {
                Intent intent = started.intent();
                System.out.println("# start activity " + (intent.getComponent() != null ? intent.getComponent().getClassName() + " " : "")
                        + "action=" + intent.getAction() + " data=" + intent.getDataString() + " type=" + intent.getType()
                        + " extras=" + intent.getExtras()
                        + (started.requestCode() >= 0 ? " for result " + started.requestCode() : ""));
                if (started.opened() != null) {
                    System.out.println("# " + started.opened().getClass().getSimpleName() + " opened, requested orientation "
                            + started.opened().getRequestedOrientation());
                }
            }
            report();
            Thread.sleep(50);
            if (now - start >= 1000 && http.dispatcher().runningCallsCount() == 0) {
                return;
            }
        }
    }

    /** Permission requests, the requested orientation and finishing, as Android would show them. */
    private synchronized void report() {
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        if (last != null && last != request) {
            request = last;
            System.out.println("# permission request " + last.requestCode + " " + Arrays.toString(last.requestedPermissions));
        }
        if (activity.getRequestedOrientation() != orientation) {
            orientation = activity.getRequestedOrientation();
            System.out.println("# requested orientation " + orientation);
        }
        if (activity.isFinishing() && !finishing) {
            finishing = true;
            System.out.println("# activity finishing");
        }
    }
}
