// Stand-in for the app's servers (catalogue and libraries, user services, OAuth 1.0a provider,
// notification service), which can't be had here: see README. HTTPS on this machine with the
// self-signed stubs/localhost.p12; data from stubs/data, state in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    private static final int PAGE_SIZE = 20;
    private static boolean started;

    private final JSONArray catalogue;
    private final JSONObject consumers;
    private final Map<String, JSONObject> users = new HashMap<>();
    /** oauth tokens: token -> {secret, callback or login, verifier} */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    private final Map<String, String[]> accessTokens = new HashMap<>();
    /** wsuserid -> user */
    private final Map<String, JSONObject> sessions = new HashMap<>();

    /**
     * Starts the server once, in a JVM of its own (Robolectric's TLS provider can't serve the
     * handshake), on the port of the bibliotecas_usp.server property; it stops with this JVM.
     */
    public static synchronized void start() throws Exception {
        if (started) return;
        String url = System.getProperty("bibliotecas_usp.server");
        final Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dbibliotecas_usp.server=" + url, StubServer.class.getName())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; !started; i++) {
            try (Socket socket = new Socket("127.0.0.1", URI.create(url).getPort())) {
                started = true;
            } catch (IOException e) {
                if (i > 200 || !process.isAlive()) throw new IOException("the stand-in server did not start", e);
                Thread.sleep(100);
            }
        }
    }

    /** Serves until the JVM that started it ends. */
    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/localhost.p12"), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        int port = URI.create(System.getProperty("bibliotecas_usp.server")).getPort();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final StubServer stub = new StubServer();
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                stub.send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        while (ProcessHandle.current().parent().map(ProcessHandle::isAlive).orElse(false)) {
            Thread.sleep(1000);
        }
        System.exit(0);
    }

    private StubServer() throws Exception {
        catalogue = new JSONArray(data("catalogue.json"));
        JSONObject people = new JSONObject(data("users.json"));
        consumers = people.getJSONObject("consumers");
        JSONArray list = people.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            datesFromToday(user.getJSONArray("loans"));
            datesFromToday(user.getJSONArray("history"));
            user.put("version", 1);
            users.put(user.getString("login"), user);
        }
    }

    private static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "data", name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = decode(ex.getRequestURI().getRawQuery());
        if (!body.startsWith("{")) form.putAll(decode(body));
        switch (path) {
            case "/WLibrary.php":
                send(ex, 200, "application/json", data("libraries.json"));
                return;
            case "/WSearch.php":
                send(ex, 200, "application/json", search(form).toString());
                return;
            case "/WExecute.php":
                send(ex, 200, "application/json", execute(body.startsWith("{") ? toMap(new JSONObject(body)) : form).toString());
                return;
            case "/aguia.html":
            case "/privacidade.html":
                send(ex, 200, "text/html; charset=utf-8", data(path.substring(1)));
                return;
            case "/mobile/servicos/oauth/registrar":
            case "/mobile/servicos/oauth/sair":
                send(ex, 200, "application/json", notification(new JSONObject(body)).toString());
                return;
        }
        if (path.startsWith("/wsusuario/oauth/")) {
            oauth(ex, path.substring("/wsusuario/oauth/".length()), form);
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    // ---- catalogue

    private JSONObject search(Map<String, String> form) throws Exception {
        String text = normalize(form.getOrDefault("search", ""));
        String option = form.getOrDefault("options", "all");
        List<String> types = List.of(form.getOrDefault("resourceType", "").split(","));
        String library = form.get("library");
        JSONArray hits = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject record = catalogue.getJSONObject(i);
            if (!text.isEmpty() && types.contains(record.getString("resourceType"))
                    && (library == null || record.getJSONArray("libraries").toString().contains("\"" + library + "\""))
                    && matches(record, option, text)) {
                hits.put(record);
            }
        }
        int page = Integer.parseInt(form.getOrDefault("page", "1"));
        JSONArray publications = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(hits.length(), page * PAGE_SIZE); i++) {
            JSONObject record = hits.getJSONObject(i);
            publications.put(new JSONObject().put("mediaType", record.get("mediaType")).put("title", record.get("title"))
                    .put("authors", record.get("authors")).put("subjects", record.get("subjects")));
        }
        return new JSONObject().put("numberOfResultsTotal", hits.length()).put("numberOfResultsPerPage", PAGE_SIZE)
                .put("pageNumber", page).put("publications", publications);
    }

    /** all: title, authors, subjects or the ISBN/ISSN (a scanned code); the others one field. */
    private static boolean matches(JSONObject record, String option, String text) throws Exception {
        String isxn = record.getString("isbn").replace("-", "");
        boolean title = normalize(record.getString("title")).contains(text);
        boolean authors = normalize(record.getJSONArray("authors").toString()).contains(text);
        boolean subjects = normalize(record.getJSONArray("subjects").toString()).contains(text);
        boolean code = !isxn.isEmpty() && isxn.equals(text.replace("-", ""));
        switch (option) {
            case "byTitle": return title;
            case "byAuthor": return authors;
            case "bySubject": return subjects;
            case "byIsxn": return code;
            default: return title || authors || subjects || code;
        }
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    // ---- user services

    private JSONObject execute(Map<String, String> form) throws Exception {
        JSONObject user = sessions.get(form.get("token"));
        if (user == null) {
            return error("2", "Invalid user.");
        }
        JSONObject ok = new JSONObject().put("error", false);
        if (form.containsKey("listLoans")) return ok.put("loans", user.getJSONArray("loans"));
        if (form.containsKey("listHolds")) return ok.put("holds", user.getJSONArray("holds"));
        if (form.containsKey("loanHistory")) return ok.put("history", user.getJSONArray("history"));
        if (form.containsKey("getUserMessage")) return ok.put("message", user.getString("message"));
        if (form.containsKey("checkPendencies")) {
            return ok.put("version", String.valueOf(user.getInt("version"))).put("pendencies", overdue(user.getJSONArray("loans")));
        }
        if (form.containsKey("renewLoan")) {
            JSONObject loan = find(user.getJSONArray("loans"), form.get("sysno"), form.get("seq"), null);
            if (loan == null) return error("3", "Empréstimo não encontrado.");
            if ("S".equals(loan.getString("noRenew"))) return error("4", "Este empréstimo não pode ser renovado.");
            loan.put("dueDate", date(14));
            user.put("version", user.getInt("version") + 1);
            return ok.put("message", "Nova data de devolução: " + loan.getString("dueDate"));
        }
        if (form.containsKey("cancelHold")) {
            JSONArray holds = user.getJSONArray("holds");
            JSONObject hold = find(holds, form.get("sysno"), form.get("seq"), form.get("holdseq"));
            if (hold == null) return error("3", "Reserva não encontrada.");
            for (int i = 0; i < holds.length(); i++) {
                if (holds.get(i) == hold) holds.remove(i);
            }
            return ok.put("message", "Reserva de \"" + hold.getString("title") + "\" cancelada.");
        }
        return error("1", "Operação desconhecida.");
    }

    private static JSONObject find(JSONArray items, String sysNo, String itemSeq, String holdSeq) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("sysNo").equals(sysNo) && item.getString("itemSeq").equals(itemSeq)
                    && (holdSeq == null || item.getString("holdSeq").equals(holdSeq))) {
                return item;
            }
        }
        return null;
    }

    private static int overdue(JSONArray loans) throws Exception {
        int count = 0;
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        for (int i = 0; i < loans.length(); i++) {
            String due = new SimpleDateFormat("yyyyMMdd").format(format.parse(loans.getJSONObject(i).getString("dueDate")));
            if (due.compareTo(today) < 0) count++;
        }
        return count;
    }

    /** dueInDays and returnInDays, counted from today, become dueDate and returnDate. */
    private static void datesFromToday(JSONArray items) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("dueDate", date(item.getInt("dueInDays")));
            if (item.has("returnInDays")) item.put("returnDate", date(item.getInt("returnInDays")));
        }
    }

    private static String date(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("error", true).put("errorCode", code).put("errorMessage", message);
    }

    /** With tokenNotificacao the device subscribes; without it the session's sign-out ends it. */
    private JSONObject notification(JSONObject request) throws Exception {
        JSONObject user = sessions.get(request.optString("token"));
        if (user == null) return error("2", "Invalid user.");
        if (request.has("tokenNotificacao")) {
            user.put("device", request.getString("tokenNotificacao"));
        } else {
            user.remove("device");
            sessions.remove(request.getString("token"));
        }
        return new JSONObject().put("error", false);
    }

    private static Map<String, String> toMap(JSONObject json) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    // ---- OAuth 1.0a provider (HMAC-SHA1 signatures in the Authorization header)

    private void oauth(HttpExchange ex, String step, Map<String, String> form) throws Exception {
        if (step.equals("authorize")) {
            authorize(ex, form);
            return;
        }
        Map<String, String> header = new HashMap<>();
        // Protocol parameters such as oauth_consumer_key and oauth_token are read only from the
        // Authorization header. OAuth 1.0a also lets a client send them in the query or the form
        // body, and here those are only folded into the signature base string.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) header.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        String consumerSecret = consumers.optString(String.valueOf(header.get("oauth_consumer_key")), null);
        String token = header.get("oauth_token");
        String[] tokenState = step.equals("request_token") ? new String[]{""}
                : (step.equals("access_token") ? requestTokens : accessTokens).get(token);
        if (consumerSecret == null || tokenState == null || !signed(ex, header, form, consumerSecret, tokenState[0])) {
            send(ex, 401, "text/plain", "invalid signature or token");
            return;
        }
        String newToken = UUID.randomUUID().toString();
        String newSecret = UUID.randomUUID().toString();
        switch (step) {
            case "request_token":
                requestTokens.put(newToken, new String[]{newSecret, header.get("oauth_callback"), null, null});
                send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + newToken + "&oauth_token_secret=" + newSecret
                        + "&oauth_callback_confirmed=true");
                return;
            case "access_token":
                if (tokenState[2] == null || !tokenState[2].equals(header.get("oauth_verifier"))) {
                    send(ex, 401, "text/plain", "invalid verifier");
                    return;
                }
                requestTokens.remove(token);
                accessTokens.put(newToken, new String[]{newSecret, tokenState[3]});
                send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + newToken + "&oauth_token_secret=" + newSecret);
                return;
            case "usuariousp":
                JSONObject user = users.get(tokenState[1]);
                String wsuserid = UUID.randomUUID().toString();
                sessions.put(wsuserid, user);
                send(ex, 200, "application/json", new JSONObject().put("wsuserid", wsuserid)
                        .put("nomeUsuario", user.getString("name")).toString());
                return;
            default:
                send(ex, 404, "text/plain", "not found");
        }
    }

    /** The sign-in page; a right login and password redirect to the callback with a verifier. */
    private void authorize(HttpExchange ex, Map<String, String> form) throws IOException {
        String token = form.getOrDefault("oauth_token", "");
        String[] state = requestTokens.get(token);
        if (state == null) {
            send(ex, 400, "text/plain", "unknown oauth_token");
            return;
        }
        JSONObject user = users.get(form.get("login"));
        if (user != null && user.optString("password").equals(form.get("password"))) {
            state[2] = UUID.randomUUID().toString();
            state[3] = form.get("login");
            ex.getResponseHeaders().set("Location", state[1] + "?oauth_token=" + token + "&oauth_verifier=" + state[2]);
            send(ex, 302, "text/plain", "");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>Acesso</h1>"
                + (form.containsKey("login") ? "<p>Usuário ou senha inválidos.</p>" : "")
                + "<form method=\"post\" action=\"authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                + "<input name=\"login\"><input name=\"password\" type=\"password\"><button>Entrar</button></form></body></html>");
    }

    private static boolean signed(HttpExchange ex, Map<String, String> header, Map<String, String> form,
                                  String consumerSecret, String tokenSecret) throws Exception {
        List<String> pairs = new ArrayList<>();
        for (Map<String, String> params : List.of(header, form)) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                    pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
                }
            }
        }
        pairs.sort(null);
        String url = "https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
        String base = ex.getRequestMethod() + "&" + encode(url) + "&" + encode(String.join("&", pairs));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        return signature.equals(header.get("oauth_signature"));
    }

    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, String> decode(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
