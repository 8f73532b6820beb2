/*
 * Stand-in for the app store that ApkDownLoadManager asks (its HUAN_URL), which can't be reached
 * here. Not the store itself: a small server on this machine that answers the same request for the
 * APK files it is given in a folder, each named <package name>.apk.
 *
 * POST /service/appstore3/getappdetail4json with a JSON body naming "apkpkgname": for a package it
 * holds, {"app":{"fileurl":...,"md5":...}} with the file's MD5 and a URL on this server; for any
 * other package, an answer without "app". GET /files/<name> serves the file.
 *
 * Alone: java stubs/appstore/AppStoreStub.java <folder> [port]. The app reaches it through the JVM's
 * proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppStoreStub {
    public static final String DETAIL_PATH = "/service/appstore3/getappdetail4json";
    private static final String FILES_PATH = "/files/";
    private static final Pattern PACKAGE_NAME = Pattern.compile("\"apkpkgname\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final File folder;

    public AppStoreStub(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(DETAIL_PATH, this::detail);
        server.createContext(FILES_PATH, this::file);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void detail(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Matcher matcher = PACKAGE_NAME.matcher(body);
        File apk = matcher.find() ? new File(folder, matcher.group(1) + ".apk") : null;
        String answer = "{\"app\":null}";
        if (apk != null && apk.isFile()) {
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort()
                    + FILES_PATH + apk.getName();
            answer = "{\"app\":{\"fileurl\":\"" + url + "\",\"md5\":\"" + md5(Files.readAllBytes(apk.toPath())) + "\"}}";
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring(FILES_PATH.length()));
        if (file.isFile() && file.getParentFile().equals(folder)) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/appstore/AppStoreStub.java <folder of <package>.apk files> [port]");
            System.exit(2);
        }
        AppStoreStub stub = new AppStoreStub(new File(args[0]).getAbsoluteFile(), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("app store stand-in on 127.0.0.1:" + stub.getPort() + ", serving " + args[0]);
    }
}
