// Stands in for the order server that ApiRequest uploads to: it takes the multipart upload form,
// checks the checksum and the order zip, keeps the order and answers with a plist holding a new
// token, or a non-zero error. Run: java stubs/orderserver/OrderServer.java PORT [DIR]
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OrderServer {

    static final String SALT = "<CHECKSUM_SALT>";
    static final String[] CARD_FILES = {"front_side.jpg", "back_side.jpg", "address.csv", "info.txt"};

    public static void main(String[] args) throws Exception {
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("orders").toFile();
        HttpServer server = start(Integer.parseInt(args[0]), dir);
        System.out.println("Order server on http://127.0.0.1:" + server.getAddress().getPort() + "/ keeping orders in " + dir);
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one); each order is kept as DIR/TOKEN.zip. */
    public static HttpServer start(int port, File dir) throws IOException {
        dir.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, order(exchange, dir));
            } catch (Exception e) {
                answer(exchange, "<key>error</key>\n<integer>1</integer>\n<key>message</key>\n<string>" + e.getMessage() + "</string>");
            }
        });
        server.start();
        return server;
    }

    static String order(HttpExchange exchange, File dir) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> form = parts(exchange.getRequestBody().readAllBytes(), type.replaceAll(".*boundary=([^;]+).*", "$1"));
        for (String field : new String[]{"app", "amount", "amount_checksum", "device_id", "app_version", "zipfile"}) {
            if (!form.containsKey(field)) throw new Exception("missing " + field);
        }
        String amount = new String(form.get("amount"), StandardCharsets.UTF_8);
        if (!md5(SALT + amount + SALT).equals(new String(form.get("amount_checksum"), StandardCharsets.UTF_8))) {
            throw new Exception("wrong checksum");
        }
        checkZip(form.get("zipfile"));
        String token = UUID.randomUUID().toString().replace("-", "");
        Files.write(new File(dir, token + ".zip").toPath(), form.get("zipfile"));
        return "<key>error</key>\n<integer>0</integer>\n<key>token</key>\n<string>" + token + "</string>";
    }

    /** The zip holds order/N/ folders, each with the four card files. */
    static void checkZip(byte[] zip) throws Exception {
        Map<String, Set<String>> folders = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String[] path = e.getName().replaceFirst("^/", "").split("/");
                if (path.length != 3 || !path[0].equals("order") || in.readAllBytes().length == 0) {
                    throw new Exception("bad zip entry " + e.getName());
                }
                folders.computeIfAbsent(path[1], k -> new HashSet<>()).add(path[2]);
            }
        }
        if (folders.isEmpty()) throw new Exception("no cards");
        for (Set<String> files : folders.values()) {
            if (!files.equals(Set.of(CARD_FILES))) throw new Exception("incomplete card " + files);
        }
    }

    /** Form fields by name from a multipart/form-data body. */
    static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<>();
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int head = start + mark.length + 2;
            int end = indexOf(body, mark, head);
            if (end < 0) break;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            String headers = new String(body, head, split - head, StandardCharsets.ISO_8859_1);
            int name = headers.indexOf("name=\"") + 6;
            byte[] value = new byte[end - 2 - (split + 4)];
            System.arraycopy(body, split + 4, value, 0, value.length);
            form.put(headers.substring(name, headers.indexOf('"', name)), value);
            start = end;
        }
        return form;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Lines without indentation, as the app joins the lines and looks for "</key><string>". */
    static void answer(HttpExchange exchange, String dict) throws IOException {
        byte[] plist = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
                + dict + "\n</dict>\n</plist>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, plist.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(plist);
        }
    }
}
