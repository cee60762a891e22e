package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.egret.utils.Constants;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The start command's host part: the device under the app, on Robolectric. It stands in for the
 * media decoder, the camera, the network, the person at the permission dialog, the photo picker
 * and the camera app, and for the WeChat app (a fake installed package that answers a share as
 * sent and a payment as not paid).
 */
public class Device {
    public static final String WECHAT = "com.tencent.mm";
    /** WeChat's answers (errCode); only a test's own call sets others. */
    public static int shareAnswer;
    public static int payAnswer;

    /** An activity the app started, and the app's own activity that opened for it, if any. */
    public record Started(Intent intent, int requestCode, Activity opened) {
    }

    /** Readies the device for a new run of the app. */
    public static void setUp() throws Exception {
        shareAnswer = 0;
        payAnswer = -2;
        Context app = RuntimeEnvironment.getApplication();
        // The media decoder: a readable WAV file (or address) lasts what it holds; any other
        // source fails in setDataSource, as on a device that can't open it.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                String path = (String) source.get(dataSource);
                AudioFileFormat format = path.contains("://")
                        ? AudioSystem.getAudioFileFormat(new URL(path)) : AudioSystem.getAudioFileFormat(new File(path));
                return new ShadowMediaPlayer.MediaInfo(
                        (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()), 0);
            } catch (Exception e) {
                return null;
            }
        });
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        activate("mobile");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = WECHAT;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                WECHAT + ".plugin.wallet.PayEntryUI");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** The active network becomes wifi, mobile or none, and Android broadcasts the change. */
    public static void network(String type) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, activate(type)));
    }

    /** Makes that network the active one; returns it, or for none the network that was lost. */
    private static NetworkInfo activate(String type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        boolean none = "none".equals(type);
        boolean wifi = none ? active == null || active.getType() == ConnectivityManager.TYPE_WIFI : "wifi".equals(type);
        NetworkInfo info = ShadowNetworkInfo.newInstance(none ? NetworkInfo.DetailedState.DISCONNECTED
                        : NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                0, !none, none ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
        // the shadow leaves the name empty; Android names each type
        ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
        shadowOf(manager).setActiveNetworkInfo(none ? null : info);
        return info;
    }

    /** The person presses Allow in the permission dialog the activity showed last. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** The person picks this image file in the photo picker. */
    public static void pick(Activity activity, String file) {
        shadowOf(activity).callOnActivityResult(Constants.PERMISSION_REQUEST_CODE_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
    }

    /** The camera app answers with this image as its thumbnail. */
    public static void camera(Activity activity, String file) {
        shadowOf(activity).callOnActivityResult(Constants.PERMISSION_REQUEST_CODE_CAMERA, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(file)));
    }

    /**
     * Android's side of every activity the app started since the last call: a WeChat request is
     * answered by WeChat, and the app's own activities open.
     */
    public static List<Started> started(Activity activity) throws Exception {
        List<Started> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            ComponentName component = next.intent.getComponent();
            Activity opened = null;
            if (component != null && WECHAT.equals(component.getPackageName())) {
                answerWeChat(activity, next.intent);
            } else if (component != null && activity.getPackageName().equals(component.getPackageName())) {
                opened = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class),
                        next.intent).setup().get();
            }
            started.add(new Started(next.intent, next.requestCode, opened));
        }
        return started;
    }

    /** WeChat answers a request the way it does: it starts the app's entry activity with the response. */
    private static void answerWeChat(Activity activity, Intent request) {
        Bundle extras = request.getExtras();
        BaseResp resp;
        String entry;
        if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayReq req = new PayReq();
            req.fromBundle(extras);
            PayResp payResp = new PayResp();
            payResp.prepayId = req.prepayId;
            payResp.extData = req.extData;
            payResp.errCode = payAnswer;
            resp = payResp;
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.fromBundle(extras);
            resp = new SendMessageToWX.Resp();
            resp.transaction = req.transaction;
            resp.errCode = shareAnswer;
            entry = ".wxapi.WXEntryActivity";
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = activity.getPackageName() + entry;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(activity.getApplication()) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
    }
}
