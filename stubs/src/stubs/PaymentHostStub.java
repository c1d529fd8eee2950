/*
 * Stands in for the card payment host (the acquirer's TLS server that the SDK relays the terminal's
 * DATA to, see IPAYHostCommunication). A TLS server on loopback, port picked free, with its own
 * self-signed certificate made at start. A request is the terminal's DATA value as relayed
 * (2-byte big-endian length counting itself, then "KEY=VALUE;..." text written by TerminalStub);
 * the reply is framed as IPAYHostCommunication reads it (2-byte length of the body, then the body).
 * Purchases and refunds are approved (RESULT=00) up to {@link #limit}, declined (RESULT=51) above.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class PaymentHostStub {
    public final String host;
    public final int port;
    /** DER of the host certificate. */
    public final byte[] certificate;
    public volatile BigDecimal limit = new BigDecimal("500.00");
    /** Request bodies received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final SSLServerSocket server;
    private final AtomicInteger rrn = new AtomicInteger(100000);

    public static PaymentHostStub start() throws Exception {
        return new PaymentHostStub();
    }

    private PaymentHostStub() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(256);
        KeyPair pair = gen.generateKeyPair();
        certificate = selfSigned(pair, "CN=Payment Host Stub");
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("host", pair.getPrivate(), "stub".toCharArray(), new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stub".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 10, InetAddress.getLoopbackAddress());
        host = InetAddress.getLoopbackAddress().getHostAddress();
        port = server.getLocalPort();
        Thread t = new Thread(this::acceptLoop, "payment-host-stub");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try { server.close(); } catch (Exception ignored) { }
    }

    /** Hex of the bytes' SHA-1 (or SHA-256) digest, upper case, no separators. */
    public static String fingerprint(byte[] der, String algorithm) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(der)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "payment-host-conn");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] body = new byte[in.readUnsignedShort() - 2];
                in.readFully(body);
                String request = new String(body, StandardCharsets.UTF_8);
                received.add(request);
                String reply = answer(parse(request));
                if (reply == null) continue;
                byte[] r = reply.getBytes(StandardCharsets.UTF_8);
                byte[] frame = new byte[r.length + 2];
                frame[0] = (byte) (r.length >> 8);
                frame[1] = (byte) r.length;
                System.arraycopy(r, 0, frame, 2, r.length);
                out.write(frame);
                out.flush();
            }
        } catch (EOFException ignored) {
        } catch (Exception e) {
            if (!server.isClosed()) e.printStackTrace();
        }
    }

    /** The host's decision on one request; null for notices that get no reply. */
    private String answer(Map<String, String> rq) {
        String msg = rq.getOrDefault("MSG", "");
        if (msg.equals("UPDATE")) {
            String[] v = rq.getOrDefault("FIRMWARE", "1.0").split("\\.");
            return "MSG=UPDATE;RESULT=00;FIRMWARE=" + v[0] + "." + (Integer.parseInt(v[v.length - 1]) + 1);
        }
        if (msg.equals("UPDATE_DONE")) return null;
        if (!msg.equals("PURCHASE") && !msg.equals("REFUND")) return "MSG=" + msg + ";RESULT=30";
        BigDecimal amount = new BigDecimal(rq.getOrDefault("AMOUNT", "0"));
        boolean approved = amount.signum() > 0 && amount.compareTo(limit) <= 0;
        String stan = rq.getOrDefault("STAN", "");
        String reply = "MSG=" + msg + ";STAN=" + stan + ";RESULT=" + (approved ? "00" : "51") + ";RRN=" + String.format("%012d", rrn.incrementAndGet());
        if (approved) {
            String auth = fingerprint((stan + rq.get("AMOUNT") + rq.get("REF")).getBytes(StandardCharsets.UTF_8), "SHA-1").substring(0, 6);
            reply += ";AUTH=" + auth;
        }
        return reply;
    }

    /** "K=V;K=V" text as a map (values hold no ';'). */
    public static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : text.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return map;
    }

    // --- a minimal X.509 v3 certificate, signed with its own key (ecdsa-with-SHA256) ---

    private static byte[] selfSigned(KeyPair pair, String cn) throws Exception {
        byte[] algId = der(0x30, der(0x06, hex("2A8648CE3D040302")));
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, hex("550403")), der(0x0C, cn.substring(3).getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes()), der(0x17, utc.format(new Date(now + 30 * 86400000L)).getBytes()));
        byte[] serial = der(0x02, new byte[]{1, (byte) (now >> 16), (byte) (now >> 8), (byte) now});
        byte[] tbs = der(0x30, der(0xA0, der(0x02, new byte[]{2})), serial, algId, name, validity, name, pair.getPublic().getEncoded());
        Signature sig = Signature.getInstance("SHA256withECDSA");
        sig.initSign(pair.getPrivate());
        sig.update(tbs);
        byte[] s = sig.sign();
        byte[] bits = new byte[s.length + 1];
        System.arraycopy(s, 0, bits, 1, s.length);
        return der(0x30, tbs, algId, der(0x03, bits));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p, 0, p.length);
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 128) out.write(n);
        else if (n < 256) { out.write(0x81); out.write(n); }
        else { out.write(0x82); out.write(n >> 8); out.write(n); }
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }

    private static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
