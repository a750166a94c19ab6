package stubs.garbage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the garbage-record server that the junk cleaner's daily sync (GarbageRecordSync)
 * posts to; the real one can't be had. It serves the rules of a plain rules file (rules.txt
 * beside this folder) in the protocol of com.zenderex.avengers.utils.StorageCipher:
 * a form with pkgNameMd5s (Base64 package names) gets the records of those packages, a form with
 * rootPathMd5s (MD5 of lower-cased storage-relative paths) the records filed under those roots.
 * Start: java stubs.garbage.GarbageRecordServer [port, default 8765] [rules file]; the app finds
 * it through the system property garbage.server.url (http://localhost:PORT/list).
 */
public class GarbageRecordServer {
    private static final Pattern PACKAGE_KEY = Pattern.compile("\"pkgNameMd5\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern ROOT_KEY = Pattern.compile("\"rootPathMd5\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final List<String[]> rules = new ArrayList<>();
    private final Set<String> descend = new HashSet<>();

    public GarbageRecordServer(int port, String rulesFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(rulesFile), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("descend")) {
                descend.addAll(Arrays.asList(fields).subList(1, fields.length));
            } else if (fields.length == 6 && !fields[0].startsWith("#")) {
                rules.add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/list", this::answer);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Set<String> packages = new HashSet<>();
        Set<String> roots = new HashSet<>();
        for (String pair : readBody(exchange.getRequestBody()).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            String value = URLDecoder.decode(kv[1], "UTF-8").replace("\\/", "/");
            if (kv[0].equals("pkgNameMd5s")) {
                Matcher m = PACKAGE_KEY.matcher(value);
                while (m.find()) {
                    packages.add(new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8));
                }
            } else if (kv[0].equals("rootPathMd5s")) {
                Matcher m = ROOT_KEY.matcher(value);
                while (m.find()) {
                    roots.add(m.group(1));
                }
            }
        }
        StringBuilder reply = new StringBuilder("[");
        for (String[] rule : rules) {
            if (packages.contains(rule[3]) || roots.contains(md5(rootOf(field(rule[2]))))) {
                if (reply.length() > 1) {
                    reply.append(',');
                }
                reply.append("{\"id\":").append(rule[0]).append(",\"pathType\":").append(rule[1])
                        .append(",\"latestModification\":0,\"subLevel\":0,\"contentType\":0")
                        .append(",\"pathEncrypted\":\"").append(base64(field(rule[2])))
                        .append("\",\"pkgNameEncrypted\":\"").append(base64(field(rule[3])))
                        .append("\",\"subPath\":\"").append(escape(field(rule[4])))
                        .append("\",\"regPkgName\":\"").append(escape(field(rule[5]))).append("\"}");
            }
        }
        byte[] bytes = reply.append(']').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The lower-cased path cut after its first folder that is not a descend folder. */
    private String rootOf(String path) {
        String prefix = "";
        for (String part : path.toLowerCase(Locale.US).split("/")) {
            if (!part.isEmpty()) {
                prefix += "/" + part;
                if (!descend.contains(prefix)) {
                    break;
                }
            }
        }
        return prefix;
    }

    private static String field(String value) {
        return value.equals("-") ? "" : value;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String rules = args.length > 1 ? args[1] : "stubs/garbage-server/rules.txt";
        System.out.println("garbage-record stand-in at " + new GarbageRecordServer(port, rules).getUrl());
    }
}
