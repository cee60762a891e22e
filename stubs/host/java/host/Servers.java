package host;

import com.google.gson.Gson;
import com.qiniu.util.Auth;
import com.qiniu.util.Etag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.MultipartReader;
import okio.Okio;

/**
 * Stand-ins for the app's own server and for Qiniu cloud storage, on loopback (neither can be had
 * here). Their keys and ids are the settings in stubs/standins.properties.
 * <p>
 * The app server answers the paths the app posts to (after any prefix) as flat JSON objects, and
 * answers a GET with the file at that path under the working directory (a share poster, say).
 * Qiniu: the SDK's region query is answered over HTTPS as uc.qbox.me on 127.0.0.1:443 (the JVM's
 * hosts file maps that name here; the certificate is made by keytool and becomes the trust store),
 * and uploads are taken as multipart POSTs on a plain HTTP port, checked against the upload token,
 * and stored under their key in target/qiniu.
 */
public class Servers {
    private static Servers started;

    public final Properties settings = new Properties();
    public final File store = new File("target/qiniu");
    public final int appPort;
    public final int qiniuPort;
    private final Auth auth;
    private final Gson gson = new Gson();

    private Servers() throws Exception {
        try (FileInputStream in = new FileInputStream("stubs/standins.properties")) {
            settings.load(in);
        }
        auth = Auth.create(settings.getProperty("qiniu.accessKey"), settings.getProperty("qiniu.secretKey"));
        HttpServer app = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        app.createContext("/", this::app);
        app.start();
        appPort = app.getAddress().getPort();

        HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upload.createContext("/", this::upload);
        upload.start();
        qiniuPort = upload.getAddress().getPort();

        HttpsServer uc = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        uc.setHttpsConfigurator(new HttpsConfigurator(ucCertificate()));
        uc.createContext("/", this::regionQuery);
        uc.start();
    }

    /** Starts both stand-ins once for this process. */
    public static synchronized Servers start() throws Exception {
        if (started == null) {
            started = new Servers();
        }
        return started;
    }

    private SSLContext ucCertificate() throws Exception {
        File keyStore = new File("target/uc.qbox.me.p12");
        char[] password = "standin".toCharArray();
        if (!keyStore.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "uc", "-keyalg", "RSA", "-dname", "CN=uc.qbox.me", "-ext", "SAN=dns:uc.qbox.me",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                    "-storepass", "standin").inheritIO().start().waitFor();
        }
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void app(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            File file = new File("." + path);
            reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0], "image/png");
            return;
        }
        exchange.getRequestBody().readAllBytes();
        Map<String, Object> body = new LinkedHashMap<>();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
            body.put("status", "error");
            body.put("code", 403);
            body.put("message", "未登录");
        } else if (path.endsWith("/qn/token")) {
            body.put("pic_token", auth.uploadToken(settings.getProperty("qiniu.bucket")));
        } else if (path.endsWith("/user/app-vip/pay")) {
            body.put("parameters", wxPayParameters());
        } else if (path.endsWith("/user/app-vip/alipay")) {
            body.put("order_info", alipayOrder());
        } else {
            body.put("status", "error");
            body.put("code", 404);
            body.put("message", "no such path " + path);
        }
        reply(exchange, 200, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** A new order's client parameters, signed as a WeChat app payment's are: MD5 of the sorted pairs and the merchant key. */
    private Map<String, String> wxPayParameters() {
        Map<String, String> signed = new TreeMap<>();
        signed.put("appid", settings.getProperty("wx.appId"));
        signed.put("partnerid", settings.getProperty("wx.partnerId"));
        // The prepayid is a random value made here; a real one is issued by WeChat Pay's unified
        // order.
        signed.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        signed.put("package", "Sign=WXPay");
        signed.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        signed.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : signed.entrySet()) {
            text.append(pair.getKey()).append('=').append(pair.getValue()).append('&');
        }
        text.append("key=").append(settings.getProperty("wx.merchantKey"));
        Map<String, String> parameters = new LinkedHashMap<>(signed);
        parameters.put("pre_order_no", orderNumber());
        parameters.put("sign", md5(text.toString()).toUpperCase());
        return parameters;
    }

    /** A new Alipay app-payment order string. */
    private String alipayOrder() {
        String content = "{\"out_trade_no\":\"" + orderNumber() + "\",\"total_amount\":\"0.01\",\"subject\":\"VIP\","
                + "\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        // This order string carries no sign or sign_type, which a real Alipay app-payment order
        // string has.
        return "app_id=" + settings.getProperty("alipay.appId") + "&biz_content="
                + URLEncoder.encode(content, StandardCharsets.UTF_8) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&timestamp=" + System.currentTimeMillis() / 1000 + "&version=1.0";
    }

    private static String orderNumber() {
        return "P" + System.currentTimeMillis() + (int) (Math.random() * 1000);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's region query: every upload host is the stand-in's upload port. */
    private void regionQuery(HttpExchange exchange) throws IOException {
        String up = "{\"main\":[\"http://127.0.0.1:" + qiniuPort + "\"]}";
        // Every region query gets this one answer, region z0 with the loopback upload port as both
        // acc and src, whatever bucket it names; the real Qiniu service answers with the bucket's
        // own region.
        String json = "{\"hosts\":[{\"region\":\"z0\",\"ttl\":1,\"up\":{\"acc\":" + up + ",\"src\":" + up + "}}]}";
        reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** A form upload: fields token, key and file. */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (boundary.find()) {
            MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary.group(1));
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.headers().get("Content-Disposition"));
                if (name.find()) {
                    fields.put(name.group(1), part.body().readByteArray());
                }
            }
        }
        byte[] token = fields.get("token");
        byte[] file = fields.get("file");
        if (token == null || !validToken(new String(token, StandardCharsets.UTF_8))) {
            reply(exchange, 401, "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        if (file == null || fields.get("key") == null) {
            reply(exchange, 400, "{\"error\":\"file or key missing\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        String key = new String(fields.get("key"), StandardCharsets.UTF_8);
        File stored = new File(store, key);
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), file);
        Map<String, String> body = new LinkedHashMap<>();
        body.put("key", key);
        body.put("hash", Etag.data(file));
        reply(exchange, 200, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** An upload token is accessKey:sign:policy, the sign made over the policy with the secret key. */
    private boolean validToken(String token) {
        int colon = token.lastIndexOf(':');
        if (colon < 0) {
            return false;
        }
        String policy = token.substring(colon + 1);
        String scope = new String(Base64.getUrlDecoder().decode(policy), StandardCharsets.UTF_8);
        // Only the signature and the bucket at the start of the scope are checked; the policy's
        // deadline is not, so an expired token passes here, while Qiniu rejects it.
        return token.equals(auth.sign(policy) + ":" + policy)
                && scope.contains("\"scope\":\"" + settings.getProperty("qiniu.bucket"));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
