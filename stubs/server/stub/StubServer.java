/*
 * Stand-in for the app's server, which can't be had: a small working replacement on this machine
 * that answers every request the app makes (accounts, email accounts, catalogue, search, device
 * calls and files) from its own state and the catalogue in stubs/server/catalogue.json. Codes
 * "sent by SMS" are kept for tests to read (smsFor); no URL shows them. A new account is unpaid,
 * and only a test's own call (setPaidUntil) can change that.
 *
 * It also answers the push service's report of a notification click on PUSH_PORT (/api/report).
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.StubServer
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int PORT = 8765;
    /** The push service's port, which the SDK names; its host name is mapped to this machine by the run's hosts file. */
    public static final int PUSH_PORT = 4949;
    static final int PAGE_SIZE = 10;
    static final int MAX_DEVICES = 2;
    static final File HOME = new File(System.getProperty("stub.home", "stubs/server"));

    static class Account {
        String pass;
        boolean active;
        long paidUntil;
        String device = "";
        final Set<String> devices = new HashSet<String>();
        String email = "";
    }

    private static StubServer running;

    final JsonObject data;
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<String, String> sms = new HashMap<String, String>();
    final Map<String, String[]> emailAccounts = new HashMap<String, String[]>();
    final Map<Integer, Integer> views = new HashMap<Integer, Integer>();
    final Map<String, List<Map<String, String>>> calls = new HashMap<String, List<Map<String, String>>>();
    final Random random = new Random();
    private HttpServer server;

    StubServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(HOME, "catalogue.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts the one server of this JVM on 127.0.0.1:PORT, or returns the one already running. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer stub = new StubServer();
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            stub.server.createContext("/", exchange -> stub.handle(exchange));
            stub.server.setExecutor(Executors.newFixedThreadPool(4));
            stub.server.start();
            HttpServer push = HttpServer.create(new InetSocketAddress("127.0.0.1", PUSH_PORT), 0);
            push.createContext("/api/", exchange -> stub.handle(exchange));
            push.start();
            running = stub;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on http://127.0.0.1:" + PORT + "/");
    }

    // ---- what tests may call: no URL reaches these ----

    /** The last code "sent by SMS" to that number. */
    public synchronized String smsFor(String mobile) {
        return sms.get(mobile);
    }

    /** Makes the account paid until that time (seconds); the one way an account becomes paid. */
    public synchronized void setPaidUntil(String mobile, long seconds) {
        accounts.get(mobile).paidUntil = seconds;
    }

    public synchronized int viewsOf(int id) {
        return views.containsKey(id) ? views.get(id) : 0;
    }

    /** The parameters of every request made to that path so far. */
    public synchronized List<Map<String, String>> calls(String path) {
        return calls.containsKey(path) ? new ArrayList<Map<String, String>>(calls.get(path)) : new ArrayList<Map<String, String>>();
    }

    /** Forgets every account and count, as on a fresh server. */
    public synchronized void reset() {
        accounts.clear();
        sms.clear();
        emailAccounts.clear();
        views.clear();
        calls.clear();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").substring(1);
            Map<String, String> p = params(exchange);
            int slash = path.indexOf('/');
            if (path.startsWith("api/"))
                slash = -1;
            if (slash > 0) {
                file(exchange, path.substring(slash + 1));
                return;
            }
            Object answer;
            synchronized (this) {
                if (!calls.containsKey(path))
                    calls.put(path, new ArrayList<Map<String, String>>());
                calls.get(path).add(p);
                answer = answer(path, p);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
                send(exchange, 200, type, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; )
            body.write(buffer, 0, read);
        parse(body.toString("UTF-8"), p);
        return p;
    }

    private static void parse(String text, Map<String, String> p) throws IOException {
        if (text == null)
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Files by name: an item's PDF is made from the item itself; its other files are files/sample.*. */
    private void file(HttpExchange exchange, String name) throws IOException {
        name = new File(URLDecoder.decode(name, "UTF-8")).getName();
        JsonObject item = null;
        for (JsonElement e : data.getAsJsonArray("items"))
            if (str(e, "pdfName").equals(name))
                item = e.getAsJsonObject();
        File file = new File(new File(HOME, "files"), name);
        if (item != null && name.endsWith(".pdf")) {
            send(exchange, 200, "application/pdf", pdf(str(item, "title")));
            return;
        }
        if (item != null && name.contains("."))
            file = new File(file.getParentFile(), "sample" + name.substring(name.lastIndexOf('.')));
        if (file.isFile())
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF that shows the text. */
    static byte[] pdf(String text) {
        String safe = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 18 Tf 40 760 Td (" + safe + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- answers ----

    Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "db_signUp.php":
                return signUp(p);
            case "db_active_account.php":
                return activate(p);
            case "db_signIn.php":
                return p.containsKey("pass") ? signIn(p) : check(p);
            case "db_forgetPass.php":
                return forgetPass(p);
            case "db_RetrivePassword.php":
                return retrievePassword(p);
            case "db_change_pass.php":
                return changePass(p);
            case "db_Edit_Email.php":
                return editEmail(p);
            case "tamdid.php":
                return extension(p);
            case "getPricePayment.php":
                return price();
            case "doPurchase.php":
                return discount(p);
            case "doRegister.php":
                return emailRegister(p);
            case "doLogin.php":
                return emailLogin(p);
            case "getUserInfo.php":
                return userInfo(p);
            case "getPurchasedApps.php":
                return purchasedApps(p);
            case "getCatApps.php":
                return catApps(p);
            case "db_get_categories.php":
                return categories(p);
            case "getContents.php":
                return contents(p);
            case "getWords.php":
                return words(p);
            case "getViews.php":
                return view(p);
            case "getUpdate.php":
                return update();
            case "getPackage.php":
                return packageList();
            case "doInstall.php":
                return "ok";
            case "checkNewVersion.php":
                return Integer.parseInt(get(p, "versionCode").isEmpty() ? "0" : get(p, "versionCode")) < data.get("versionCode").getAsInt() ? "true" : "false";
            case "db_getAbout.php":
                return ok(1).add("about", data.get("about"));
            case "api/report":
                return new Json().add("status", 1).add("message", "reported " + get(p, "type"));
            default:
                return null;
        }
    }

    static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    static String str(JsonElement e, String key) {
        JsonElement value = e.getAsJsonObject().get(key);
        return value == null ? "" : value.getAsString();
    }

    static Json ok(int success) {
        return new Json().add("success", success);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String code() {
        return String.valueOf(10000 + random.nextInt(90000));
    }

    private Json signUp(Map<String, String> p) {
        String user = get(p, "user");
        if (!user.matches("0\\d{10}") || get(p, "pass").isEmpty())
            return ok(0);
        if (accounts.containsKey(user))
            return ok(2);
        Account account = new Account();
        account.pass = get(p, "pass");
        account.device = get(p, "Current_deviceID");
        accounts.put(user, account);
        sms.put(user, code());
        return ok(11);
    }

    private Json activate(Map<String, String> p) {
        String user = get(p, "user");
        Account account = accounts.get(user);
        if (account == null)
            return ok(0);
        if (get(p, "again").equals("1")) {
            sms.put(user, code());
            return ok(11);
        }
        if (!get(p, "active_code").equals(sms.get(user)))
            return ok(0);
        account.active = true;
        sms.remove(user);
        return ok(1);
    }

    private Json signIn(Map<String, String> p) {
        Account account = accounts.get(get(p, "user"));
        if (account == null || !account.pass.equals(get(p, "pass")))
            return ok(0);
        if (!account.active)
            return ok(3);
        String device = get(p, "Current_deviceID");
        if (!account.devices.contains(device) && account.devices.size() >= MAX_DEVICES)
            return ok(2);
        account.devices.add(device);
        account.device = device;
        return ok(1).add("ExpireDate", account.paidUntil).add("CurrentTime", now());
    }

    private Json check(Map<String, String> p) {
        Account account = accounts.get(get(p, "user"));
        if (account == null)
            return ok(0);
        return ok(1).add("activation_code", account.active ? 1 : 0).add("current_deviceID", account.device)
                .add("ExpireDate", account.paidUntil).add("CurrentTime", now());
    }

    private Json forgetPass(Map<String, String> p) {
        String user = get(p, "user");
        if (!accounts.containsKey(user))
            return ok(0);
        sms.put(user, code());
        return ok(1);
    }

    private Json retrievePassword(Map<String, String> p) {
        String user = get(p, "user");
        Account account = accounts.get(user);
        if (account == null || get(p, "pass").isEmpty())
            return ok(222);
        if (!get(p, "active_code").equals(sms.get(user)))
            return ok(10);
        account.pass = get(p, "pass");
        sms.remove(user);
        return ok(111);
    }

    private Json changePass(Map<String, String> p) {
        Account account = accounts.get(get(p, "user"));
        if (account == null || !account.pass.equals(get(p, "Current_pass")) || get(p, "pass").isEmpty())
            return ok(0);
        account.pass = get(p, "pass");
        return ok(1);
    }

    private Json editEmail(Map<String, String> p) {
        Account account = accounts.get(get(p, "user"));
        if (account == null || !get(p, "email").contains("@"))
            return ok(0);
        account.email = get(p, "email");
        return ok(1);
    }

    private Json extension(Map<String, String> p) {
        Account account = accounts.get(get(p, "mobile"));
        JsonObject offer = data.getAsJsonObject("extension");
        boolean status = account != null && account.active;
        String expire = account == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(account.paidUntil * 1000));
        return new Json().add("status", status).add("content", offer.get("content")).add("percent", offer.get("percent"))
                .add("price", offer.get("price")).add("expireDate", expire);
    }

    private Json price() {
        JsonObject offer = data.getAsJsonObject("extension");
        return new Json().add("status", true).add("priceLabel", offer.get("priceLabel")).add("price", offer.get("price"));
    }

    private String discount(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("discounts")) {
            if (!str(e, "code").equals(get(p, "purchaseCode")))
                continue;
            if (str(e, "state").equals("expired"))
                return "Yes#-5";
            if (str(e, "state").equals("used"))
                return "Yes#-6";
            int price = data.getAsJsonObject("extension").get("price").getAsInt();
            return "Yes#" + price * (100 - e.getAsJsonObject().get("percent").getAsInt()) / 100;
        }
        return "No#0";
    }

    private String emailRegister(Map<String, String> p) {
        String email = get(p, "email");
        if (emailAccounts.containsKey(email))
            return "Exist";
        emailAccounts.put(email, new String[]{get(p, "password"), get(p, "fullname")});
        return "Done";
    }

    private String emailLogin(Map<String, String> p) {
        String[] account = emailAccounts.get(get(p, "email"));
        return account != null && account[0].equals(get(p, "password")) ? "OK" : "WRONG";
    }

    private Json userInfo(Map<String, String> p) {
        JsonArray details = new JsonArray();
        String[] account = emailAccounts.get(get(p, "email"));
        if (account != null)
            details.add(new Json().add("id", new ArrayList<String>(emailAccounts.keySet()).indexOf(get(p, "email")) + 1).add("fullname", account[1]).object);
        return new Json().add("details", details);
    }

    private Json purchasedApps(Map<String, String> p) {
        JsonElement ids = data.getAsJsonObject("purchases").get(get(p, "email"));
        List<JsonObject> apps = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("apps"))
            if (ids != null && ids.getAsJsonArray().contains(e.getAsJsonObject().get("id")))
                apps.add(e.getAsJsonObject());
        return new Json().add("apps", page(apps, p));
    }

    private Json catApps(Map<String, String> p) {
        String cat = get(p, "catID");
        String q = get(p, "q").trim();
        List<JsonObject> apps = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("apps"))
            if (cat.equals("0") ? !q.isEmpty() && str(e, "title").contains(q) : str(e, "cat").equals(cat))
                apps.add(e.getAsJsonObject());
        return new Json().add("apps", page(apps, p));
    }

    private JsonArray page(List<JsonObject> all, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(get(p, "page").isEmpty() ? "1" : get(p, "page")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++)
            out.add(all.get(i));
        return out;
    }

    private boolean inCategory(JsonElement item, int category) {
        return category == 30 || category == 35 || item.getAsJsonObject().getAsJsonArray("cats").contains(new com.google.gson.JsonPrimitive(category));
    }

    private Json categories(Map<String, String> p) {
        int parent = Integer.parseInt(get(p, "ParentId").isEmpty() ? "0" : get(p, "ParentId"));
        boolean free = get(p, "isFree").equals("1");
        JsonArray groups = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("parent").getAsInt() != parent)
                continue;
            int id = c.getAsJsonObject().get("id").getAsInt();
            boolean hasFree = false;
            for (JsonElement item : data.getAsJsonArray("items"))
                hasFree |= inCategory(item, id) && str(item, "type").equals("1");
            if (!free || hasFree)
                groups.add(new Json().add("id", id).add("title", c.getAsJsonObject().get("title")).add("image", c.getAsJsonObject().get("image")).object);
        }
        return groups.size() == 0 ? ok(0) : ok(1).add("groups", groups);
    }

    private Json contents(Map<String, String> p) {
        Json answer = new Json();
        String category = get(p, "category");
        if (get(p, "nvr").equals("yes"))
            answer.add("response", data.get("dialog"));
        if (category.equals("1"))
            return answer.add("slides", data.get("slides"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        String query = get(p, "query").trim();
        JsonObject related = null;
        for (JsonElement e : data.getAsJsonArray("items"))
            if (str(e, "id").equals(get(p, "relatedID")))
                related = e.getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (related != null) {
                if (item != related && !disjoint(item.getAsJsonArray("cats"), related.getAsJsonArray("cats")))
                    found.add(item);
                continue;
            }
            if (category.isEmpty() || !inCategory(item, Integer.parseInt(category)))
                continue;
            if (get(p, "isFree").equals("1") && !str(item, "type").equals("1"))
                continue;
            if (!query.isEmpty() && !(str(item, "title") + " " + str(item, "desc") + " " + str(item, "tags")).contains(query))
                continue;
            found.add(item);
        }
        if (category.equals("30"))
            found.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray groups = page(found, p);
        for (JsonElement e : groups) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("cat", titleOf(item.getAsJsonArray("cats")));
        }
        return groups.size() == 0 ? answer : answer.add("groups", groups);
    }

    private static boolean disjoint(JsonArray a, JsonArray b) {
        for (JsonElement e : a)
            if (e.getAsInt() >= 36 && b.contains(e))
                return false;
        return true;
    }

    private String titleOf(JsonArray cats) {
        for (JsonElement id : cats)
            for (JsonElement c : data.getAsJsonArray("categories"))
                if (id.getAsInt() >= 36 && c.getAsJsonObject().get("id").equals(id))
                    return str(c, "title");
        return "";
    }

    private Json words(Map<String, String> p) {
        int type = Integer.parseInt(get(p, "type").isEmpty() ? "30" : get(p, "type"));
        String q = get(p, "searchQ").trim();
        JsonArray words = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("items"))
            if (!q.isEmpty() && inCategory(e, type) && (str(e, "title") + " " + str(e, "tags")).contains(q))
                words.add(new Json().add("tags", str(e, "title")).object);
        return new Json().add("data", words);
    }

    private String view(Map<String, String> p) {
        int id = Integer.parseInt(get(p, "id"));
        views.put(id, viewsOf(id) + 1);
        return "Yes";
    }

    private Json update() {
        return new Json().add("last_update", data.get("last_update"));
    }

    private Json packageList() {
        JsonArray groups = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("items"))
            if (str(e, "pdfName").endsWith(".pdf")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("cat", titleOf(item.getAsJsonArray("cats")));
                groups.add(item);
            }
        return new Json().add("groups", groups);
    }

    /** A JSON object built a member at a time. */
    static class Json {
        final JsonObject object = new JsonObject();

        Json add(String key, Object value) {
            object.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
            return this;
        }

        @Override
        public String toString() {
            return object.toString();
        }
    }
}
