/*
 * Accepts each connection on its own thread, reads only the request head, and routes by host and
 * path to a sign-in, message, billing or image answer, each sent once with Connection: close. An
 * https CONNECT is acknowledged first, and then the same socket is wrapped in a server-side TLS
 * layer whose inner request head is answered. Sign-in and message requests must end with an MD5 of
 * their preceding text plus a fixed suffix, and must carry a time within SKEW seconds. Otherwise
 * the answer is an error or the server's current time. startOnce launches it as a separate JVM and
 * polls its port for about ten seconds.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's servers, which can't be had here: the sign-in server
 * (www.stats-host.example), the message server and its images (www.portal.example,
 * img.portal.example) and the billing server (www.shop.example over https, www.zen.example over
 * http). It listens on this machine as an HTTP proxy; the JVM settings http.proxyHost/Port and
 * https.proxyHost/Port point the app's hosts at it, and an https CONNECT is answered with the
 * certificate in stubs/data/stub.p12 (the client's javax.net.ssl.trustStore). It never sends a
 * feature licence (type 101) and records payments unpaid.
 */
public class StubServer implements Runnable {
    public static final int SKEW = 300;//秒：超过即校正客户端时间
    public final ServerSocket server;
    public final Path data;
    public final SSLContext ssl;
    public final Random random = new Random();
    public final List<String> orders = new ArrayList<>();
    public int nextId = 1000;

    public StubServer(int port, Path data) throws Exception {
        this.data = data;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(data.resolve("stub.p12").toFile())) {
            ks.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubpass".toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(port);
    }

    /**
     * Starts the stand-in once per test JVM, as a process of its own (its TLS must not share the
     * test JVM's security providers), on the port of http.proxyPort, and waits until it listens.
     */
    public static synchronized void startOnce() throws Exception {
        if (System.getProperty("stubs.started") != null) return;
        String port = System.getProperty("http.proxyPort", "18080");
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/test-classes", "stubs.StubServer", port, "stubs/data").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", Integer.parseInt(port))) {
                System.setProperty("stubs.started", "1");
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("stub server did not start");
    }

    public static void main(String[] args) throws Exception {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080, Paths.get(args.length > 1 ? args[1] : "stubs/data")).run();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void serve(Socket socket) {
        try {
            String[] request = readHead(socket.getInputStream());
            if (request.length < 2) {//连接探测，无请求
                socket.close();
                return;
            }
            if (request[0].equals("CONNECT")) {
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                String host = request[1].split(":")[0];
                SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, host, 443, true);
                tls.setUseClientMode(false);
                String[] inner = readHead(tls.getInputStream());
                answer(tls.getOutputStream(), host, inner[1]);
                tls.close();
            } else {
                // A proxied request names the whole URL: http://host/path?query
                String url = request[1].substring(request[1].indexOf("//") + 2);
                int slash = url.indexOf('/');
                answer(socket.getOutputStream(), url.substring(0, slash), url.substring(slash));
            }
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the request head and returns the method and target of its first line. */
    public static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, n = 0;
        while ((b = in.read()) >= 0) {
            head.write(b);
            n = (b == '\n' || b == '\r') ? n + 1 : 0;
            if (n == 4) break;
        }
        String first = head.toString("UTF-8").split("\r\n")[0];
        return first.split(" ");
    }

    public void answer(OutputStream out, String host, String target) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        byte[] body;
        String type = "text/plain; charset=utf-8";
        int status = 200;
        if (host.equals("www.stats-host.example") && path.equals("/app/com.php")) {
            body = signIn(query).getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("www.portal.example") && path.equals("/app/2/serv.php")) {
            body = messages(query).getBytes(StandardCharsets.UTF_8);
        } else if ((host.equals("www.shop.example") || host.equals("www.zen.example")) && path.equals("/app/2/jiage.php")) {
            body = billing(query).getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("img.portal.example") && Files.isRegularFile(data.resolve(path.substring(1))) && !path.contains("..")) {
            body = Files.readAllBytes(data.resolve(path.substring(1)));
            type = "image/png";
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Sign-in: "0;2;ver;ver2;token;key;1;sdk;w;h;fingerprint;3;time;md5". */
    public synchronized String signIn(String cmd) {
        int end = cmd.lastIndexOf(';');
        if (end < 0 || !md5(cmd.substring(0, end) + "vendor.example").equals(cmd.substring(end + 1))) return "err:sign";
        String[] f = cmd.split(";");
        if (Math.abs(Integer.parseInt(f[f.length - 2]) - now()) > SKEW) return "t:" + now();
        return "ok" + (nextId++);
    }

    /** Message server: "app=2;2;ver;token_id;1;sdk;fingerprint;orders&t=time&sign=md5". */
    public String messages(String query) throws IOException {
        int end = query.lastIndexOf("&sign=");
        if (end < 0 || !md5(query.substring(0, end) + "YOUR_SIGN_SALT").equals(query.substring(end + 6))) return "err:sign";
        int t = Integer.parseInt(query.substring(query.lastIndexOf("&t=") + 3, end));
        if (Math.abs(t - now()) > SKEW) return "err:t:" + now();
        StringBuilder sb = new StringBuilder("t:").append(now());
        for (String line : Files.readAllLines(data.resolve("messages.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) sb.append(';').append(line.trim());
        }
        return sb.toString();
    }

    /** Billing: prices (getdanjia), a discount from the base price (getsyjia), payments (setpay0). */
    public synchronized String billing(String query) throws IOException {
        String[] f = query.substring(query.indexOf('=') + 1).split("&t=")[0].split(",");
        if (query.startsWith("getdanjia=")) {
            for (String line : Files.readAllLines(data.resolve("prices.txt"), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) return "dj:" + line.trim();
            }
            return "err:noprice";
        }
        if (query.startsWith("getsyjia=")) {
            float base = Float.parseFloat(f[1]);
            if (base <= 0) return "err:base";
            // 随缘价：基础价乘以0.5到1.5之间的随机系数，保留两位小数
            return "syj:" + Math.round(base * (50 + random.nextInt(101))) / 100f;
        }
        if (query.startsWith("setpay0=") && f.length >= 13) {
            orders.add(String.join(",", f));
            return "ok" + orders.size() + ",已记录，待核实付款";
        }
        return "err:cmd";
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
