package com.lornevan.android.testing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in backend (stubs/server) for tests: .ci/run starts it before the tests; a test run on its
 * own starts it here once per JVM when nothing answers on 127.0.0.1:1337, and stops it at JVM exit.
 * The /test/* routes change the server's state as the service side would (see README).
 */
public final class StandInServer {
    public static final String BASE = "http://127.0.0.1:1337";
    private static Process server;

    private StandInServer() {
    }

    /** Starts `node stubs/server/server.js` (after `npm ci` if its modules are missing) unless it answers already. */
    public static synchronized void ensureRunning() throws Exception {
        if (answers()) {
            return;
        }
        File dir = new File("stubs/server");
        File log = new File(System.getProperty("java.io.tmpdir"), "standin-server.log");
        if (!new File(dir, "node_modules/socket.io").isDirectory()) {
            Process install = new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir)
                    .redirectErrorStream(true).redirectOutput(log).start();
            if (install.waitFor() != 0) {
                throw new IllegalStateException("npm ci failed in stubs/server, see " + log);
            }
        }
        server = new ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        long end = System.currentTimeMillis() + 20000;
        while (!answers()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("the stand-in server did not start on 127.0.0.1:1337, see " + log);
            }
            Thread.sleep(100);
        }
    }

    /** Puts the server's state back to its seed (users, venues, bookings). */
    public static void reset() throws IOException {
        request("POST", "/test/reset", "");
    }

    /**
     * One plain HTTP call to the server, e.g. {@code request("POST", "/test/bookings/1006/status",
     * "{\"status\":\"closed\"}")}; returns the reply body, or throws with it when the status is not 2xx.
     */
    public static String request(String method, String path, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (jsonBody != null && !jsonBody.isEmpty()) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        String text = body.toString("UTF-8");
        if (status >= 300) {
            throw new IOException(method + " " + path + " -> " + status + " " + text);
        }
        return text;
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 1337), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
