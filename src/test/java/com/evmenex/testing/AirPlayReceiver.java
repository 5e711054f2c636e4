package com.evmenex.testing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * An AirPlay (v1, HTTP) receiver that a test runs and announces by mDNS: it keeps each request it
 * is sent, answers /reverse with 101, /scrub with its position, /playback-info with its rate, and,
 * given a password, asks for Digest credentials (realm "AirPlay") until they are right.
 */
public class AirPlayReceiver {
    static final String NONCE = "4f2b9c";
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile byte[] lastBody = new byte[0];
    volatile String rate = "0.000000", position = "0.000000";
    final String password;
    final ServerSocket server;
    final JmDNS mdns;

    public AirPlayReceiver(String name, String password, String address) throws IOException {
        this.password = password;
        server = new ServerSocket(0, 50, InetAddress.getByName(address));
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                }
            }
        }).start();
        mdns = JmDNS.create(InetAddress.getByName(address));
        mdns.registerService(ServiceInfo.create("_airplay._tcp.local.", name, server.getLocalPort(), "model=AppleTV2,1"));
    }

    public void close() throws IOException {
        mdns.close();
        server.close();
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    boolean authorized(String method, String uri, String auth) throws Exception {
        if (password == null) return true;
        if (auth == null || !auth.contains("response=\"")) return false;
        String response = auth.substring(auth.indexOf("response=\"") + 10);
        response = response.substring(0, response.indexOf('"'));
        String expected = md5(md5("AirPlay:AirPlay:" + password) + ":" + NONCE + ":" + md5(method + ":" + uri));
        return expected.equalsIgnoreCase(response);
    }

    void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] request = line.split(" ");
                if (request.length != 3 || !request[2].startsWith("HTTP/1.")) {
                    out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes());
                    return;
                }
                String auth = null;
                int length = 0;
                while (!(line = readLine(in)).isEmpty()) {
                    if (line.toLowerCase().startsWith("authorization:")) auth = line.substring(14).trim();
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                byte[] body = in.readNBytes(length);
                String path = request[1].contains("?") ? request[1].substring(0, request[1].indexOf('?')) : request[1];
                if (!authorized(request[0], path, auth)) {
                    out.write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"AirPlay\", nonce=\"" + NONCE
                            + "\"\r\nContent-Length: 0\r\n\r\n").getBytes());
                    out.flush();
                    continue;
                }
                requests.add(request[0] + " " + request[1]);
                String reply = "";
                if (path.equals("/reverse")) {
                    out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: PTTH/1.0\r\nConnection: Upgrade\r\n\r\n".getBytes());
                    out.flush();
                    continue;
                } else if (path.equals("/photo") || path.equals("/play")) {
                    lastBody = body;
                    rate = "1.000000";
                } else if (path.equals("/rate")) {
                    rate = request[1].substring(request[1].indexOf('=') + 1);
                } else if (path.equals("/scrub") && request[0].equals("POST")) {
                    position = request[1].substring(request[1].indexOf('=') + 1);
                } else if (path.equals("/scrub")) {
                    reply = "duration: 120.000000\nposition: " + position + "\n";
                } else if (path.equals("/playback-info")) {
                    reply = "<plist><dict><key>duration</key><real>120</real><key>rate</key><real>" + rate + "</real></dict></plist>";
                } else if (path.equals("/stop")) {
                    rate = "0.000000";
                }
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length() + "\r\n\r\n" + reply).getBytes());
                out.flush();
            }
        } catch (Exception e) {
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}
