/* Stand-in for the app's backend gateway (a server that can't be had here): a small HTTP server on
 * 127.0.0.1 with an in-memory store that the requests change (Store), and one seed file
 * (seed.json) for the records the app never creates. It speaks the app's protocol: a form field
 * "text" holding JSON, passwords enciphered with the request's tranid, and the reply
 * {"errorcode", "errormessage", "result"}. */
package com.k12.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Gateway {
    /** An error the client sees as errorcode and errormessage. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its fields, an uploaded file, and the signed-in teacher (null when none). */
    public static class Req {
        public final JsonObject p;
        public final byte[] file;
        public final String fileName;
        public Store.Teacher me;

        Req(JsonObject p, byte[] file, String fileName) {
            this.p = p;
            this.file = file;
            this.fileName = fileName;
        }

        public String str(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int num(String key, int def) {
            try {
                return (int) Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(String key) {
            try {
                return Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String need(String key, String what) {
            String v = str(key);
            if (v.isEmpty()) {
                throw new ApiError(1001, what + "不能为空");
            }
            return v;
        }

        public Store.Teacher me() {
            if (me == null) {
                throw new ApiError(Store.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            return me;
        }
    }

    /** A result with a message the app shows on success. */
    public static class Said {
        final Object result;
        final String message;

        public Said(Object result, String message) {
            this.result = result;
            this.message = message;
        }
    }

    public interface Handler {
        Object handle(Req r);
    }

    static final Gson GSON = new Gson();
    private static Gateway sRunning;
    public final Store store;
    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    public Gateway(Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.createContext("/", this::serve);
        server.createContext("/files/", this::file);
        Api.register(this);
        ApiCourse.register(this);
        ApiAccount.register(this);
        ApiSchool.register(this);
    }

    /** The gateway for this JVM, started on a free port with the seed file, once. */
    public static synchronized Gateway start() throws IOException {
        if (sRunning == null) {
            sRunning = new Gateway(Store.seeded(new File("stubs/gateway/seed.json")));
            sRunning.server.start();
            System.out.println("gateway: " + sRunning.url());
        }
        return sRunning;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves path with h; the handler it had before, or null. */
    public Handler route(String path, Handler h) {
        return routes.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            Handler h = routes.get(path);
            if (h == null) {
                status = 404;
                throw new ApiError(404, "no such path " + path);
            }
            Req req = parse(ex);
            synchronized (store) {
                req.me = store.byToken(req.str("token"));
                Object result = h.handle(req);
                reply.addProperty("errorcode", 0);
                reply.addProperty("errormessage", result instanceof Said ? ((Said) result).message : "");
                result = result instanceof Said ? ((Said) result).result : result;
                reply.add("result", result == null ? JsonNull.INSTANCE : GSON.toJsonTree(result));
            }
        } catch (ApiError e) {
            reply.addProperty("errorcode", e.code);
            reply.addProperty("errormessage", e.getMessage());
            reply.add("result", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("errorcode", 500);
            reply.addProperty("errormessage", "服务器错误");
            reply.add("result", JsonNull.INSTANCE);
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** An uploaded file, as P/uploadFile's file_url names it. */
    private void file(HttpExchange ex) throws IOException {
        File f = new File(UPLOADS, new File(ex.getRequestURI().getPath()).getName());
        byte[] body = f.isFile() ? java.nio.file.Files.readAllBytes(f.toPath()) : new byte[0];
        ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static final File UPLOADS = new File("target/gateway-files");

    private Req parse(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<String, String>();
        byte[] file = null;
        String fileName = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart m = new Multipart(body, type.substring(type.indexOf("boundary=") + 9));
            form.putAll(m.fields);
            file = m.file;
            fileName = m.fileName;
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), form);
        }
        if (ex.getRequestURI().getRawQuery() != null) {
            decodeForm(ex.getRequestURI().getRawQuery(), form);
        }
        String text = form.get("text");
        JsonObject p = text == null || text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        if (form.containsKey("order_id")) {
            p.addProperty("order_id", form.get("order_id"));
            p.addProperty("result", form.get("result"));
        }
        String tranid = p.has("tranid") ? p.get("tranid").getAsString() : null;
        for (String k : new String[]{"password", "old_password", "new_password"}) {
            if (p.has(k) && tranid != null) {
                p.addProperty(k, decipher(p.get(k).getAsString(), tranid));
            }
        }
        return new Req(p, file, fileName);
    }

    private static void decodeForm(String s, Map<String, String> out) throws IOException {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The app's password cipher, undone: Base64 twice, then triple DES keyed by the tranid. */
    static String decipher(String text, String tranid) {
        try {
            Base64.Decoder mime = Base64.getMimeDecoder();
            byte[] inner = mime.decode(new String(mime.decode(text), StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(tranid.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(inner), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(1002, "密码格式不正确");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A multipart/form-data body: its text fields and its one file. */
    static class Multipart {
        final Map<String, String> fields = new HashMap<String, String>();
        byte[] file;
        String fileName;

        Multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String data = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                String name = between(headers, "name=\"", "\"");
                String file = between(headers, "filename=\"", "\"");
                if (file != null) {
                    this.fileName = file;
                    this.file = data.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name != null) {
                    fields.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String between(String s, String a, String b) {
            int i = s.indexOf(a);
            if (i < 0) {
                return null;
            }
            int j = s.indexOf(b, i + a.length());
            return j < 0 ? null : s.substring(i + a.length(), j);
        }
    }
}
