/*
 * Points the app at local test servers before each test and checks the upload and alipay replies.
 * Uploads are stored under a given or generated key, files are checked first, and server errors
 * pass through unchanged. The Alipay outcome is switched with PayTask.answerPaid.
 */
package org.egret;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Servers;

/** upload and alipay, through the stand-ins of the app's server and Qiniu. */
public class ServerTest extends AppCase {
    private Servers servers;

    @Before
    public void pointAtTheServer() throws Exception {
        // Servers.start runs before the config command, so appPort is known when SERVER_URL is
        // sent.
        servers = Servers.start();
        send("config", "{\"SERVER_URL\":\"http://127.0.0.1:" + servers.appPort + "\",\"SERVER_PREFIX\":\"\"}");
    }

    private JSONObject upload(String key, String file) throws Exception {
        return callJson("upload", new JSONObject().put("key", key).put("file_name", file).toString(), "upload");
    }

    @Test
    public void uploadStoresTheFileUnderItsKeyOrAGeneratedOne() throws Exception {
        // Sets a login token. Without it the server answers 403, as a later test shows.
        send("token", "abc");
        File file = new File("target/upload.bin");
        Files.write(file.toPath(), "voice bytes".getBytes(StandardCharsets.UTF_8));

        JSONObject stored = upload("voice/a.bin", file.getPath());
        assertTrue(stored.getBoolean("success"));
        assertEquals("voice/a.bin", stored.getString("key"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(servers.store, "voice/a.bin").toPath()));

        String generated = upload("", file.getPath()).getString("key");
        // An empty key makes the app generate one: R_, then digits, then .mp3.
        assertTrue(generated, generated.matches("R_\\d+\\.mp3"));
    }

    @Test
    public void uploadChecksTheFileBeforeAsking() throws Exception {
        send("token", "abc");
        // An empty path gives -1000 and a path that does not exist gives -1001.
        assertEquals(-1000, upload("k", "").getInt("code"));
        assertEquals(-1001, upload("k", "/no/such/file").getInt("code"));
    }

    @Test
    public void uploadPassesTheServersErrorAndNeedsAPicToken() throws Exception {
        // pom.xml is just an existing file to send. No token was set, so the server's 403 and its
        // message come back unchanged.
        JSONObject notLoggedIn = upload("k", "pom.xml");
        assertFalse(notLoggedIn.getBoolean("success"));
        assertEquals(403, notLoggedIn.getInt("code"));
        assertEquals("未登录", notLoggedIn.getString("message"));

        // A server that answers only {} gives no upload token, which the app reports as -1002.
        HttpServer noToken = emptyServer();
        try {
            assertEquals(-1002, upload("k", "pom.xml").getInt("code"));
        } finally {
            noToken.stop(0);
        }
    }

    @Test
    public void alipayAnswersUnpaidAndPaidWhenAlipaySaysSo() throws Exception {
        send("token", "abc");
        JSONObject unpaid = callJson("alipay", "", "alipay");
        assertFalse(unpaid.getBoolean("success"));
        // 6001 is the answer while PayTask is not set to report paid.
        assertEquals(6001, unpaid.getInt("code"));
        PayTask.answerPaid(true);
        try {
            JSONObject paid = callJson("alipay", "", "alipay");
            assertTrue(paid.getBoolean("success"));
            assertEquals(200, paid.getInt("code"));
        } finally {
            // Reset in finally so later tests start unpaid even when an assertion fails.
            PayTask.answerPaid(false);
        }
    }
}
