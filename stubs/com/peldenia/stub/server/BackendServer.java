package com.peldenia.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend server (and its SMS gateway and file storage) on this machine.
 * API: form POSTs under /app/ (e.g. /app/v1/duser), the action in METHOD and its parameters as JSON
 * in RECDATA (plain form fields are read too), the caller's token in TOKEN. Replies are JSON
 * {code, msg, obj}: code "000" on success, a 4-digit code with a message for a refused request,
 * a 5-digit code for an unknown action. Files: POST /files/DIR?name=N stores the body and answers
 * {"pname":[key]}; GET /files/KEY serves it back. State is kept in memory.
 * Each area registers its actions with on(path, action, handler); reference data (areas,
 * hospitals, departments, titles...) comes from reference-data.json beside this file.
 * Start: java -cp CLASSPATH com.peldenia.stub.server.BackendServer [port]   (default 18080)
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    private static final String DATA_FILE = "stubs/com/peldenia/stub/server/reference-data.json";

    /** One action: returns the reply's obj, or throws Fail. */
    public interface Action {
        Object handle(Call call);
    }

    /** A reply whose payload goes as text in "data" instead of "obj" (the virus-test detail). */
    public static class Data {
        final String text;

        public Data(String text) {
            this.text = text;
        }
    }

    /** A refused request: the app shows msg. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A doctor's account: login data, profile, and lists other areas keep per account. */
    public static class Account {
        public final String phone;
        public final String userid;
        public String pwd;
        public final JsonObject profile = new JsonObject();
        public final Map<String, List<JsonObject>> lists = new HashMap<>();

        Account(String phone, String userid, String pwd) {
            this.phone = phone;
            this.userid = userid;
            this.pwd = pwd;
        }

        public List<JsonObject> list(String name) {
            List<JsonObject> list = lists.get(name);
            if (list == null) {
                list = new ArrayList<>();
                lists.put(name, list);
            }
            return list;
        }
    }

    /** One API request. */
    public class Call {
        public final String path;
        public final String action;
        public final JsonObject params;
        final String token;

        Call(String path, String action, JsonObject params, String token) {
            this.path = path;
            this.action = action;
            this.params = params;
            this.token = token;
        }

        /** The first non-empty value among the given parameter names, else null. */
        public String str(String... names) {
            for (String name : names) {
                JsonElement value = params.get(name);
                if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
                    return value.getAsString();
                }
            }
            return null;
        }

        /** The logged-in caller. */
        public Account account() {
            Account account = token == null ? null : tokens.get(token);
            if (account == null) {
                throw new Fail("1010", "登录已失效，请重新登录");
            }
            return account;
        }
    }

    /** An HTML page the stand-in builds from its data: GET /page/NAME?QUERY. */
    public interface Page {
        String render(Map<String, String> query);
    }

    private final Map<String, Map<String, Action>> actions = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Accounts by phone, and by their current login token. */
    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Account> tokens = new HashMap<>();
    public final JsonObject reference;
    /** The patients' part, which makes the patient of a service another area starts the doctor's patient. */
    PatientActions patients;
    /** The doctor's own space, which gives an account the orders of the services patients bought. */
    SpaceActions space;
    private final Gson gson = new Gson();
    private HttpServer http;
    private final AtomicInteger busy = new AtomicInteger();
    private int sequence;

    public BackendServer() {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("stub.data", DATA_FILE))), StandardCharsets.UTF_8)) {
            reference = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("reference data not found: " + e.getMessage(), e);
        }
        AccountActions.register(this);
        // login
        LoginActions.register(this);
        // home
        HomeActions.register(this);
        // patients
        PatientActions.register(this);
        // doctors
        DoctorActions.register(this);
        // team
        TeamActions.register(this);
        // visits
        VisitActions.register(this);
        // chat
        ChatActions.register(this);
        // userspace
        SpaceActions.register(this);
        // answer
        AnswerActions.register(this);
        // virus
        VirusActions.register(this);
        // consultation
        ConsultationFlowActions.register(this);
        ConsultationActions.register(this);
        EntrustActions.register(this);
        // rest
    }

    /** Registers an action under a path such as "v1/duser" or "sms". */
    public void on(String path, String action, Action handler) {
        Map<String, Action> byAction = actions.get(path);
        if (byAction == null) {
            byAction = new HashMap<>();
            actions.put(path, byAction);
        }
        byAction.put(action, handler);
    }

    /** Registers a page served at /page/NAME. */
    public void onPage(String name, Page page) {
        pages.put(name, page);
    }

    /** The address the app reaches this server at, for links in replies (after start). */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized String nextId(String prefix) {
        return prefix + (++sequence);
    }

    public Account newAccount(String phone, String pwd) {
        Account account = new Account(phone, nextId(""), pwd);
        accounts.put(phone, account);
        return account;
    }

    /** A new login token for the account. */
    public String login(Account account) {
        space.orders(account); // a doctor has his orders from his first login on
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::route);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            serve(exchange);
        } finally {
            busy.decrementAndGet();
        }
    }

    /** Whether a request is being answered (tests wait for the app's last requests before they end). */
    public boolean busy() {
        return busy.get() > 0;
    }

    /** Some callers add a double slash: /app/... and /files/... are matched after collapsing it. */
    private void serve(HttpExchange exchange) throws IOException {
        // read from the raw text: java.net.URI takes "//app/..." for a host name
        String path = exchange.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "").replaceFirst("[?#].*", "").replaceAll("/+", "/");
        // a page is served under /page/NAME, or under its own path (the weixin lookups)
        String page = path.startsWith("/page/") ? path.substring("/page/".length()) : path.substring(1);
        if (path.startsWith("/files/")) {
            files(exchange, path.substring("/files/".length()));
        } else if (path.startsWith("/app/")) {
            api(exchange, path);
        } else if (pages.containsKey(page)) {
            Map<String, String> query = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            String html;
            synchronized (this) {
                html = pages.get(page).render(query);
            }
            send(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String uriPath) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=", ""), form);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            params.addProperty(field.getKey(), field.getValue());
        }
        String recdata = form.get("RECDATA");
        if (recdata != null && recdata.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(recdata).getAsJsonObject().entrySet()) {
                params.add(field.getKey(), field.getValue());
            }
        }
        // The path after /app/ (a base URL that already ends in /app/ gives /app/app/...).
        List<String> segments = new ArrayList<>();
        for (String segment : uriPath.split("/")) {
            if (!segment.isEmpty() && !(segments.isEmpty() && segment.equals("app"))) {
                segments.add(segment);
            }
        }
        String path = String.join("/", segments);
        String action = form.containsKey("METHOD") ? form.get("METHOD") : form.get("method");
        JsonObject reply = new JsonObject();
        Action handler = actions.containsKey(path) ? actions.get(path).get(action) : null;
        if (handler == null) {
            reply.addProperty("code", "40400");
            reply.addProperty("msg", "unknown action " + path + ":" + action);
        } else {
            try {
                Object obj;
                synchronized (this) {
                    obj = handler.handle(new Call(path, action, params, form.get("TOKEN")));
                }
                reply.addProperty("code", "000");
                reply.addProperty("msg", "成功");
                if (obj instanceof Data) {
                    reply.addProperty("data", ((Data) obj).text);
                } else {
                    reply.add("obj", gson.toJsonTree(obj));
                }
            } catch (Fail fail) {
                reply.addProperty("code", fail.code);
                reply.addProperty("msg", fail.getMessage());
            }
        }
        send(exchange, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void files(HttpExchange exchange, String key) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> query = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            String name = query.containsKey("name") ? query.get("name").replaceAll("[^\\w.-]", "_") : "file";
            String stored = key.replaceAll("/+$", "") + "/" + nextId("") + "_" + name;
            files.put(stored, readAll(exchange.getRequestBody()));
            JsonObject reply = new JsonObject();
            reply.add("pname", gson.toJsonTree(new String[]{stored}));
            send(exchange, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] bytes = files.get(key);
            if (bytes == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = key.matches("(?i).*\\.(jpe?g)$") ? "image/jpeg" : key.matches("(?i).*\\.png$") ? "image/png" : key.matches("(?i).*\\.html$") ? "text/html;charset=utf-8" : "application/octet-stream";
                send(exchange, 200, type, bytes);
            }
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    /** A multipart form (the virus-test photo upload): a file part is stored, its field holds the stored name. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        // ISO-8859-1 keeps every byte as one char
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] value = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (file.find()) {
                String stored = "upload/" + nextId("") + "_" + file.group(1).replaceAll("[^\\w.-]", "_");
                files.put(stored, value);
                into.put(name.group(1), stored);
            } else {
                into.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer().start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/app/ and /files/");
    }
}
