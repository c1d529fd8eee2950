/*
 * Stand-in for Google's Geocoding and Directions web APIs (https://maps.googleapis.com/maps/api/
 * geocode/json and .../directions/json), which can't be reached here; no routing engine is rebuilt.
 * okhttp's MockWebServer on loopback plays the HTTPS proxy the JVM is pointed at
 * (https.proxyHost=127.0.0.1, https.proxyPort=port()): it accepts the CONNECT tunnel, then speaks
 * TLS under a certificate for maps.googleapis.com made at start (okhttp-tls), which only a client
 * using trust() accepts. The app's URLs and key placeholder stay as written. Answers are computed
 * from the request: geocode gives one result whose formatted_address is made from latlng; directions
 * gives routes[0].legs, one leg per waypoint in sorted order, then a last leg to the destination.
 * Query values are URL-decoded; a request line with a raw space in its target is refused (400).
 *   in tests: MapsStub maps = MapsStub.start(); ... maps.port(); maps.trust(); maps.stop();
 */
package stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class MapsStub {
    public static final String HOST = "maps.googleapis.com";

    private final MockWebServer server = new MockWebServer();
    private final HandshakeCertificates clientCertificates;

    public static MapsStub start() throws IOException {
        return new MapsStub();
    }

    private MapsStub() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        clientCertificates = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
        server.useHttps(serverCertificates.sslSocketFactory(), true);
        server.setProtocolNegotiationEnabled(false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod()))
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                try {
                    return answer(request.getRequestLine());
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }

            /** Each connection starts with its CONNECT; TLS follows the tunnel's answer. */
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public int port() {
        return server.getPort();
    }

    /** A socket factory that trusts this stand-in's certificate alone. */
    public SSLSocketFactory trust() {
        return clientCertificates.sslSocketFactory();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The request line is "GET <path> HTTP/1.1", its three parts split by single spaces. */
    private static MockResponse answer(String requestLine) throws UnsupportedEncodingException {
        String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
        if (target.contains(" "))
            return new MockResponse().setResponseCode(400).setBody("Bad Request");
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> p = new LinkedHashMap<>();
        if (q >= 0)
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                p.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        Map<String, Object> body = new LinkedHashMap<>();
        if (path.equals("/maps/api/geocode/json") && p.containsKey("latlng")) {
            body.put("results", Collections.singletonList(Collections.singletonMap("formatted_address", "Position " + p.get("latlng"))));
            body.put("status", "OK");
        } else if (path.equals("/maps/api/directions/json") && p.containsKey("origin") && p.containsKey("destination")) {
            body.put("routes", Collections.singletonList(Collections.singletonMap("legs", legs(p))));
            body.put("status", "OK");
        } else {
            return new MockResponse().setResponseCode(400).setBody("{\"status\":\"INVALID_REQUEST\"}");
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(new Gson().toJson(body));
    }

    /** Waypoints ("optimize:true|A|B") visited in sorted order, then the destination. */
    private static List<Map<String, String>> legs(Map<String, String> p) {
        List<String> stops = new ArrayList<>();
        String waypoints = p.getOrDefault("waypoints", "");
        if (!waypoints.isEmpty()) stops.addAll(Arrays.asList(waypoints.split("\\|")));
        stops.remove("optimize:true");
        Collections.sort(stops);
        stops.add(p.get("destination"));
        List<Map<String, String>> legs = new ArrayList<>();
        String from = p.get("origin");
        for (String to : stops) {
            Map<String, String> leg = new LinkedHashMap<>();
            leg.put("start_address", from);
            leg.put("end_address", to);
            legs.add(leg);
            from = to;
        }
        return legs;
    }
}
