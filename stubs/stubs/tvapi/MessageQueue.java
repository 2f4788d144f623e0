// Local TV API server (stand-in for the app's backend): the message-queue WebSocket (RFC 6455, text frames) on its own
// port of 127.0.0.1, TLS with the self-signed stubs/data/mq.p12 (password "stubs-only"), so its URL is
// wss://127.0.0.1:PORT/mq?token=[TOKEN]. It takes the client's messages (kept) and pushes
// {"type":"notify","data":{"source":…}} when the account's state changes.
package stubs.tvapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class MessageQueue {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private final TvApiServer server;
    private final Map<Socket, String> connections = new ConcurrentHashMap<>();   // socket -> user id
    final List<JsonObject> received = new ArrayList<>();
    private ServerSocket socket;
    private boolean tls;

    MessageQueue(TvApiServer server) {
        this.server = server;
    }

    void start() throws IOException {
        Path keys = server.store.dir.resolve("mq.p12");
        if (Files.isRegularFile(keys)) {
            try {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(keys)) {
                    ks.load(in, "stubs-only".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "stubs-only".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                socket = ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
                tls = true;
                // The client takes only wss URLs (WebSocketMessageQueue): the app in this process trusts this certificate.
                if (System.getProperty("javax.net.ssl.trustStore") == null) {
                    System.setProperty("javax.net.ssl.trustStore", keys.toAbsolutePath().toString());
                    System.setProperty("javax.net.ssl.trustStorePassword", "stubs-only");
                    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                }
            } catch (Exception e) {
                throw new IOException("mq.p12 could not be loaded", e);
            }
        } else {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        }
        daemon(this::acceptLoop);
    }

    void stop() {
        try {
            if (socket != null) socket.close();
            for (Socket s : connections.keySet()) s.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /** The URL template the client fills: [TOKEN] is replaced by the session token. */
    String url() {
        return (tls ? "wss" : "ws") + "://127.0.0.1:" + (socket == null ? 0 : socket.getLocalPort()) + "/mq?token=[TOKEN]";
    }

    /** Pushes a notify message to every open connection of the user. */
    void notify(String userId, String source) {
        JsonObject data = new JsonObject();
        data.addProperty("source", source);
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "notify");
        msg.add("data", data);
        msg.addProperty("timestamp", System.currentTimeMillis());
        connections.forEach((s, user) -> {
            if (user.equals(userId)) send(s, msg.toString());
            if (user.equals(userId) && TvApiServer.verbose) System.out.println("WS /mq -> notify " + source);
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "tvapi-stub-mq");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                daemon(() -> serve(s));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String request = line(in), line, key = null;
            while (!(line = line(in)).isEmpty()) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            String token = request.replaceAll("^GET \\S*[?&]token=([^&\\s]+).*$", "$1");
            Store.Session session = server.store.sessions.get(token);
            OutputStream out = s.getOutputStream();
            if (key == null || session == null || session.loggedOut || System.currentTimeMillis() > session.expiresAt) {
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            connections.put(s, session.userId);
            if (TvApiServer.verbose) System.out.println("WS /mq (" + session.userId + ") -> 101 connected");
            while (true) {
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                long len = b1 & 0x7F;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                // Frames without the mask bit are taken as they stand, with the all-zero mask
                // leaving the payload unchanged. Under RFC 6455, a server closes the connection
                // when a client frame is not masked.
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) len];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                // The FIN bit is never read, and only opcodes 1, 8 and 9 are acted on, so
                // continuation (0) and binary (2) frames pass without effect. Under RFC 6455, a
                // text message may be split over a first frame and continuation frames, and the
                // receiver joins them.
                int opcode = b0 & 0x0F;
                if (opcode == 8) {
                    frame(s, 8, payload);
                    break;
                } else if (opcode == 9) {
                    frame(s, 10, payload);
                } else if (opcode == 1) {
                    receive(s, session, new String(payload, StandardCharsets.UTF_8));
                }
            }
        } catch (Exception closed) {
            // connection ended
            if (TvApiServer.verbose && closed instanceof javax.net.ssl.SSLException) System.out.println("WS /mq TLS failed: " + closed.getMessage());
        } finally {
            connections.remove(s);
        }
    }

    /** Keeps a client message (WebSocketMessageQuery); the client's protocol has no acknowledgement. */
    private void receive(Socket s, Store.Session session, String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            JsonObject msg = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            msg.addProperty("userId", session.userId);
            msg.addProperty("deviceId", session.deviceId);
            synchronized (received) {
                received.add(msg);
            }
            if (TvApiServer.verbose) System.out.println("WS /mq <- " + (msg.has("type") ? msg.get("type").getAsString() : "?"));
        } catch (RuntimeException notJson) {
            send(s, "{\"type\":\"error\",\"message\":\"Not JSON\"}");
        }
    }

    private void send(Socket s, String text) {
        try {
            frame(s, 1, text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException gone) {
            connections.remove(s);
        }
    }

    private static void frame(Socket s, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | opcode);
        if (payload.length < 126) {
            f.write(payload.length);
        } else if (payload.length < 65536) {
            f.write(126);
            f.write(payload.length >> 8);
            f.write(payload.length & 0xFF);
        } else {
            f.write(127);
            for (int i = 7; i >= 0; i--) f.write(i >= 4 ? 0 : (payload.length >>> (8 * i)) & 0xFF);
        }
        f.write(payload);
        synchronized (s) {
            s.getOutputStream().write(f.toByteArray());
            s.getOutputStream().flush();
        }
    }

    private static String line(DataInputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.append((char) c);
        if (c == -1 && b.length() == 0) throw new IOException("closed");
        return b.toString();
    }
}
