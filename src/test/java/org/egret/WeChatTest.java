/*
 * Drives the WeChat share and payment commands against the loopback app server from Servers and
 * the WeChat package that Device installs. Before each test the app is pointed at that server with
 * an empty prefix and a token, so its posts reach the app handler in Servers with a Bearer header.
 * A test calls a command, then Device.started drains the intents the app started: Device answers
 * each WeChat request with shareAnswer or payAnswer and opens the app's entry activity, whose
 * result comes back later through reply. Setting those two fields before the call chooses WeChat's
 * answer.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.egret.external.NativePlayerFactory;
import org.egret.launcher.zzrelease.wxapi.WXEntryActivity;
import org.egret.launcher.zzrelease.wxapi.WXPayEntryActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import host.Device;
import host.Servers;

/** wxShare, wxpay and wxpayed, with the fake WeChat app of the host answering. */
public class WeChatTest extends AppCase {
    /**
     * Base address of the app server, also used to build poster URLs, which that server serves
     * from the working directory.
     */
    private String server;

    @Before
    public void pointAtTheServer() throws Exception {
        // Servers.start creates the servers only once per process, so every test here gets the
        // same ports.
        server = "http://127.0.0.1:" + Servers.start().appPort;
        // Both keys are given because the config command ignores a config without both; the empty
        // prefix leaves the posted paths unchanged.
        send("config", "{\"SERVER_URL\":\"" + server + "\",\"SERVER_PREFIX\":\"\"}");
        // The app handler in Servers answers 403 unless Authorization is Bearer followed by a
        // non-empty token.
        send("token", "abc");
    }

    /**
     * Empty url or image arguments are still put in as keys with empty values, unlike the friend
     * object in the poster test, which leaves them out.
     */
    private static String share(String type, String mode, String url, String image) throws Exception {
        return new JSONObject().put("share_type", type).put("mode", mode).put("share_url", url)
                .put("share_title", "t").put("share_content", "c").put("share_image", image).toString();
    }

    /** The request WeChat got; WeChat's answer opens the app's entry activity. */
    private SendMessageToWX.Req handedToWeChat() throws Exception {
        // Device.started takes every start recorded since its last call: the first is the request
        // to WeChat, and WeChat's answer opens the entry activity, which comes second.
        List<Device.Started> started = Device.started(activity);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle reads back the fields the app wrote into the intent's extras, so the request
        // can be checked as WeChat would see it.
        req.fromBundle(started.get(0).intent().getExtras());
        assertEquals(Device.WECHAT, started.get(0).intent().getComponent().getPackageName());
        assertTrue(started.get(1).opened() instanceof WXEntryActivity);
        return req;
    }

    @Test
    public void wxShareHandsALinkToWeChatAndPassesOnItsAnswer() throws Exception {
        JSONObject handed = callJson("wxShare", share("share_session", "text", "https://example.org", ""), "wxShare");
        assertTrue(handed.getBoolean("success"));
        SendMessageToWX.Req req = handedToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://example.org", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The share must keep the link's thumbnail below 32 KB.
        assertTrue(req.message.thumbData.length < 32 * 1024);
        // Device answers with shareAnswer 0, and the reply that WXEntryActivity later passes on
        // must report success.
        assertTrue(new JSONObject(reply("wxShare", 3000)).getBoolean("success"));
    }

    @Test
    public void wxShareSendsAFetchedPosterToTheTimelineOrAFriendWithoutLinkFields() throws Exception {
        // A GET to the app server returns the file at this path under the working directory, here
        // the app's icon.
        String poster = server + "/src/main/res/drawable/icon.png";
        assertTrue(callJson("wxShare", share("share_timeline", "pic", "", poster), "wxShare").getBoolean("success"));
        SendMessageToWX.Req req = handedToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        // The first share's answer is awaited before the second share starts.
        reply("wxShare", 3000);

        // This object has no share_url, title or content, and a picture share to a friend must
        // still succeed without them.
        JSONObject friend = new JSONObject().put("share_type", "share_session").put("mode", "pic").put("share_image", poster);
        assertTrue(callJson("wxShare", friend.toString(), "wxShare").getBoolean("success"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, handedToWeChat().scene);
    }

    @Test
    public void wxShareRejectsMissingFieldsAndAPosterThatCannotBeFetched() throws Exception {
        // Text mode with an empty share_url fails with -999; the last line checks that none of
        // these three cases started anything.
        assertEquals(-999, callJson("wxShare", share("share_session", "text", "", ""), "wxShare").getInt("code"));
        // The app server answers 404 for a missing file, so the poster cannot be fetched and the
        // message must name the poster.
        JSONObject noPoster = callJson("wxShare", share("share_session", "pic", "", server + "/no/such.png"), "wxShare");
        assertEquals(-999, noPoster.getInt("code"));
        assertTrue(noPoster.getString("message").contains("海报"));
        assertEquals(-999, callJson("wxShare", share("share_timeline", "pic", "", server + "/no/such.png"), "wxShare").getInt("code"));
        assertTrue(Device.started(activity).isEmpty());
    }

    @Test
    public void weChatNotInstalledIsReportedForShareAndPay() throws Exception {
        // Deleting the package leaves WeChat not installed, which both commands must report as
        // -2000.
        shadowOf(activity.getPackageManager()).deletePackage(Device.WECHAT);
        assertEquals(-2000, callJson("wxShare", share("share_session", "text", "https://example.org", ""), "wxShare").getInt("code"));
        assertEquals(-2000, callJson("wxpay", "", "wxpay").getInt("code"));
    }

    @Test
    public void wxShareMapsWeChatsResultCodes() throws Exception {
        // Each pair is WeChat's errCode and the code the app must report: -4 becomes -2006, -3
        // becomes -2007, -5 becomes -2001, -6 becomes -2002, and -1 passes through as -1.
        int[][] codes = {{-4, -2006}, {-3, -2007}, {-5, -2001}, {-1, -1}, {-6, -2002}};
        for (int[] code : codes) {
            Device.shareAnswer = code[0];
            callJson("wxShare", share("share_session", "text", "https://example.org", ""), "wxShare");
            handedToWeChat();
            assertEquals(code[1], new JSONObject(reply("wxShare", 3000)).getInt("code"));
        }
        // errCode -2 on a share gives no reply within the short wait.
        Device.shareAnswer = -2;
        callJson("wxShare", share("share_session", "text", "https://example.org", ""), "wxShare");
        handedToWeChat();
        assertNull(reply("wxShare", 300));
    }

    @Test
    public void wxpayHandsTheServersOrderToWeChatAndWxpayedTellsItsAnswer() throws Exception {
        // The parameters come from the app server, which makes a prepayid starting with wx, an
        // order number starting with P and an uppercase MD5 sign of 32 hex digits; the order
        // number reaches WeChat as extData.
        assertTrue(callJson("wxpay", "", "wxpay").getBoolean("success"));
        List<Device.Started> started = Device.started(activity);
        PayReq req = new PayReq();
        req.fromBundle(started.get(0).intent().getExtras());
        assertTrue(req.prepayId.startsWith("wx"));
        assertTrue(req.extData.startsWith("P"));
        assertEquals(32, req.sign.length());
        assertTrue(started.get(1).opened() instanceof WXPayEntryActivity);
        // WeChat answers with the payAnswer of -2 that Device.setUp sets, and the wxpayed reply
        // must be -2203.
        assertEquals(-2203, new JSONObject(reply("wxpayed", 3000)).getInt("code"));

        // With payAnswer 0 the payment counts as done, and the reply must echo the request's
        // extData as pre_order_no.
        Device.payAnswer = 0;
        callJson("wxpay", "", "wxpay");
        // The same req object is refilled from the new request so that its extData can be compared
        // with the reply.
        req.fromBundle(Device.started(activity).get(0).intent().getExtras());
        JSONObject paid = new JSONObject(reply("wxpayed", 3000));
        assertTrue(paid.getBoolean("success"));
        assertEquals(req.extData, paid.getString("pre_order_no"));
    }

    @Test
    public void wxpayedWithoutAnOrderAndWxpayWithoutParameters() throws Exception {
        Bundle paidWithoutOrder = new Bundle();
        paidWithoutOrder.putInt("return_err_code", 0);
        // This bundle goes straight to the activity with errCode 0 but no order, and must give
        // -2202.
        activity.deliver(NativePlayerFactory.COMMAND_WXPAYED, paidWithoutOrder);
        assertEquals(-2202, new JSONObject(reply("wxpayed", 1000)).getInt("code"));

        HttpServer empty = emptyServer();
        try {
            // While emptyServer runs, wxpay must fail with -2201; stopping it in finally frees it
            // for other tests.
            JSONObject noOrder = callJson("wxpay", "", "wxpay");
            assertFalse(noOrder.getBoolean("success"));
            assertEquals(-2201, noOrder.getInt("code"));
        } finally {
            empty.stop(0);
        }
    }
}
