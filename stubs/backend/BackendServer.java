/*
 * Stand-in for the app's own backend servers, which can't be had: remote config ("remotecfg":
 * online parameters and their A/B callbacks), ad config ("adscfg"), event statistics ("oldevent":
 * v1 and v2 reports), attribution config ("bvcfg"), gift orders ("pay") and the ad bid server ("adsbid":
 * S2S and bidding-kit bid requests, with its win/loss notices). All of them are served
 * here under one base URL (AppConfig2 "NetBaseUrl", e.g. -Dappconfig2.NetBaseUrl=getBaseUrl()).
 * It answers from the data it is given (setters) and keeps what it receives (getters), with the
 * encodings of the protocol: requests carry ENCODE_DATA = Base64 of the UTF-8 payload (query string
 * or form body) next to a hex sign; remote-config and attribution replies are AES/CBC/PKCS5Padding,
 * Base64, with the key and IV the app's code uses for them; the other replies are plain JSON.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** Key and IV of the remote-config replies (app.onlineconfig.OnlineConfigManager). */
    public static final String ONLINE_KEY = "AES_KEY_16_BYTES";
    /** Key of the attribution-config reply (AttributionEventReport); same IV. */
    public static final String ATTRIBUTION_KEY = "RESPONSE_AES_KEY";
    public static final String IV = "0000000000000000";

    public static final String PATH_ONLINE = "/DbtRemoteConfig/getParameter/obtain";
    public static final String PATH_ONLINE_CALLBACK = "/DbtRemoteConfig/getParameter/callback";
    public static final String PATH_AD_CONFIG = "/AdsCfgServ/app/getAdzCfg.do";
    public static final String PATH_EVENTS = "/EventStatServ/report.do";
    public static final String PATH_SEQ_EVENTS = "/EventStatSeqRTServ/report.do";
    public static final String PATH_ATTRIBUTION = "/DistributeConfigServ/buyConf/selectBuyConf";
    public static final String PATH_GIFT_QUERY = "/PayServer/givenGift/qryGivenGift";
    public static final String PATH_GIFT_RESULT = "/PayServer/givenGift/upSendGivenGiftResult";
    public static final String PATH_BID = "/AdsBidServ/app/bid.do";
    public static final String PATH_BID_WIN = "/AdsBidServ/app/win.do";
    public static final String PATH_BID_LOSS = "/AdsBidServ/app/loss.do";

    private final HttpServer server;
    private final ExecutorService executor;

    // data to answer with
    private final Map<String, String> params = new TreeMap<>();
    private final Map<String, String> abValues = new TreeMap<>();
    private volatile boolean accept = true;
    private volatile String zoneTime = TimeZone.getDefault().getID();
    private volatile String adConfig;
    private volatile String attributionConfig;
    private final List<JsonObject> gifts = new ArrayList<>();
    /** The bid answered to every bid request: price per thousand and payload; null = no seat. */
    private volatile JsonObject bid;

    // what was received
    private final List<JsonObject> onlineRequests = new ArrayList<>();
    private final List<JsonObject> callbacks = new ArrayList<>();
    private final List<Map<String, String>> adConfigRequests = new ArrayList<>();
    private final List<JsonObject> eventReports = new ArrayList<>();
    private final List<JsonObject> seqEventReports = new ArrayList<>();
    private final List<JsonObject> attributionRequests = new ArrayList<>();
    private final List<JsonObject> giftQueries = new ArrayList<>();
    private final List<String> sentGiftIds = new ArrayList<>();
    private final Map<String, List<Long>> requestTimes = new LinkedHashMap<>();
    private final List<JsonObject> bidRequests = new ArrayList<>();
    private final List<Map<String, String>> bidNotices = new ArrayList<>();

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Points the app at this server (JVM system property appconfig2.NetBaseUrl). */
    public BackendServer setAsBaseUrl() {
        System.setProperty("appconfig2.NetBaseUrl", getBaseUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ data it is given

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized void removeParam(String key) {
        params.remove(key);
    }

    /** An A/B value: its JSON text is what the app posts back to the callback path. */
    public synchronized void setAbValue(String event, String json) {
        abValues.put(event, json);
    }

    /** false: every path answers in the form its caller treats as rejected. */
    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public void setZoneTime(String zoneTime) {
        this.zoneTime = zoneTime;
    }

    /** The ad-config reply (plain JSON with code, appId, cfgVer, ...). Unset: HTTP 404. */
    public void setAdConfig(String json) {
        this.adConfig = json;
    }

    /** The text answered as paramValueMap.dbt_attribution_config. */
    public void setAttributionConfig(String config) {
        this.attributionConfig = config;
    }

    public synchronized void addGift(String id, String prodId, int prodNum) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("prodId", prodId);
        g.addProperty("prodNum", prodNum);
        gifts.add(g);
    }

    /** Bid requests are answered with a seat bid at this price (per thousand) carrying this payload. */
    public void setBid(double price, String payload) {
        JsonObject b = new JsonObject();
        b.addProperty("price", price);
        b.addProperty("payload", payload);
        this.bid = b;
    }

    /** Bid requests are answered with no seat (no bid); the default. */
    public void setNoBid() {
        this.bid = null;
    }

    /** Forgets the data given and everything received; accept is on again. */
    public synchronized void reset() {
        params.clear();
        abValues.clear();
        gifts.clear();
        adConfig = null;
        attributionConfig = null;
        accept = true;
        onlineRequests.clear();
        callbacks.clear();
        adConfigRequests.clear();
        eventReports.clear();
        seqEventReports.clear();
        attributionRequests.clear();
        giftQueries.clear();
        sentGiftIds.clear();
        requestTimes.clear();
        bid = null;
        bidRequests.clear();
        bidNotices.clear();
    }

    // ------------------------------------------------------------------ what it received

    /** Decoded JSON of each online-parameter request. */
    public synchronized List<JsonObject> getOnlineRequests() {
        return new ArrayList<>(onlineRequests);
    }

    public synchronized List<JsonObject> getCallbacks() {
        return new ArrayList<>(callbacks);
    }

    /** Decoded parameters of each ad-config request (cfgVer plus the encoded ones). */
    public synchronized List<Map<String, String>> getAdConfigRequests() {
        return new ArrayList<>(adConfigRequests);
    }

    /** Decoded JSON of each v1 report (/EventStatServ), with "statVer" added from the form. */
    public synchronized List<JsonObject> getEventReports() {
        return new ArrayList<>(eventReports);
    }

    /** Decoded JSON of each v2 report (/EventStatSeqRTServ), with "statVer" added from the form. */
    public synchronized List<JsonObject> getSeqEventReports() {
        return new ArrayList<>(seqEventReports);
    }

    /** The "data" items of all v1 reports accepted or not, in order. */
    public synchronized List<JsonObject> getEvents() {
        return items(eventReports);
    }

    /** The "data" items of all v2 reports accepted or not, in order. */
    public synchronized List<JsonObject> getSeqEvents() {
        return items(seqEventReports);
    }

    public synchronized List<JsonObject> getAttributionRequests() {
        return new ArrayList<>(attributionRequests);
    }

    public synchronized List<JsonObject> getGiftQueries() {
        return new ArrayList<>(giftQueries);
    }

    public synchronized List<String> getSentGiftIds() {
        return new ArrayList<>(sentGiftIds);
    }

    /** The JSON body of each bid request. */
    public synchronized List<JsonObject> getBidRequests() {
        return new ArrayList<>(bidRequests);
    }

    /** The query of each win/loss notice, with "notice" = "win" or "loss". */
    public synchronized List<Map<String, String>> getBidNotices() {
        return new ArrayList<>(bidNotices);
    }

    /** Arrival times (System.currentTimeMillis) of the requests to a path. */
    public synchronized List<Long> getRequestTimes(String path) {
        List<Long> l = requestTimes.get(path);
        return l == null ? Collections.<Long>emptyList() : new ArrayList<>(l);
    }

    private static List<JsonObject> items(List<JsonObject> reports) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : reports) {
            JsonElement data = r.get("data");
            if (data != null && data.isJsonArray()) {
                for (JsonElement e : data.getAsJsonArray()) {
                    if (e.isJsonObject()) {
                        out.add(e.getAsJsonObject());
                    }
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ serving

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                List<Long> l = requestTimes.get(path);
                if (l == null) {
                    l = new ArrayList<>();
                    requestTimes.put(path, l);
                }
                l.add(System.currentTimeMillis());
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = readBody(ex.getRequestBody());
            switch (path) {
                case PATH_ONLINE:
                    reply(ex, 200, onlineParams(query));
                    break;
                case PATH_ONLINE_CALLBACK:
                    reply(ex, 200, onlineCallback(query));
                    break;
                case PATH_AD_CONFIG:
                    adConfig(ex, query);
                    break;
                case PATH_EVENTS:
                case PATH_SEQ_EVENTS:
                    reply(ex, 200, events(path, query, body));
                    break;
                case PATH_ATTRIBUTION:
                    reply(ex, 200, attribution(query));
                    break;
                case PATH_GIFT_QUERY:
                    reply(ex, 200, giftQuery(query, body));
                    break;
                case PATH_GIFT_RESULT:
                    reply(ex, 200, giftResult(query, body));
                    break;
                case PATH_BID:
                    reply(ex, 200, bidReply(body));
                    break;
                case PATH_BID_WIN:
                case PATH_BID_LOSS:
                    synchronized (this) {
                        Map<String, String> notice = new LinkedHashMap<>(query);
                        notice.put("notice", PATH_BID_WIN.equals(path) ? "win" : "loss");
                        bidNotices.add(notice);
                    }
                    reply(ex, 200, "");
                    break;
                default:
                    reply(ex, 404, "");
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /**
     * Reply of a bid request (JSON: the bidder's BidInfoBean fields, appId, bidType). A bidding-kit bidder ("BKS")
     * gets an SDK bid {adzTag, price, cur, sdk_rendering_data.bid_payload}; the others an OpenRTB-like seat bid
     * {platId (the request's network id, placementId), bidId, seatBid[0].bid[0] {id, adzTag, price, adm, nurl,
     * lurl}}, whose notice URLs point back here. No bid: no price / an empty seatBid.
     */
    private String bidReply(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        synchronized (this) {
            bidRequests.add(request);
        }
        JsonObject b = bid;
        String adzTag = request.has("adType") ? request.get("adType").getAsString() : "";
        JsonObject reply = new JsonObject();
        if (request.has("bidType") && "BKS".equals(request.get("bidType").getAsString())) {
            reply.addProperty("adzTag", adzTag);
            if (b != null) {
                reply.add("price", b.get("price"));
                reply.addProperty("cur", "USD");
                JsonObject rendering = new JsonObject();
                rendering.add("bid_payload", b.get("payload"));
                reply.add("sdk_rendering_data", rendering);
            }
            return reply.toString();
        }
        String platId = request.has("placementId") ? request.get("placementId").getAsString() : "0";
        reply.addProperty("platId", Integer.parseInt(platId));
        JsonArray seats = new JsonArray();
        if (b != null) {
            JsonObject one = new JsonObject();
            one.add("id", b.get("payload"));
            one.addProperty("adzTag", adzTag);
            one.add("price", b.get("price"));
            one.add("adm", b.get("payload"));
            one.addProperty("nurl", getBaseUrl() + PATH_BID_WIN + "?price=${AUCTION_PRICE}");
            one.addProperty("lurl", getBaseUrl() + PATH_BID_LOSS + "?price=${AUCTION_PRICE}&reason=${AUCTION_LOSS}");
            JsonArray bids = new JsonArray();
            bids.add(one);
            JsonObject seat = new JsonObject();
            seat.add("bid", bids);
            seats.add(seat);
            reply.add("bidId", b.get("payload"));
        }
        reply.add("seatBid", seats);
        return reply.toString();
    }

    /** Reply of the online-parameter request, AES-encrypted. */
    private String onlineParams(Map<String, String> query) throws Exception {
        JsonObject request = decodeJson(query.get("ENCODE_DATA"));
        JsonObject reply = new JsonObject();
        synchronized (this) {
            if (request != null) {
                onlineRequests.add(request);
            }
            if (!accept || request == null) {
                reply.addProperty("code", request == null ? "1002" : "1001");
                reply.addProperty("msg", "rejected");
                return encrypt(reply.toString(), ONLINE_KEY);
            }
            JsonObject values = new JsonObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                values.addProperty(e.getKey(), e.getValue());
            }
            String hash = sha1(values.toString());
            JsonElement cacheCode = request.get("cache_code");
            JsonObject paramValueMap;
            if (cacheCode != null && cacheCode.isJsonPrimitive() && hash.equals(cacheCode.getAsString())) {
                // The app already holds this set: it keeps its cache.
                paramValueMap = new JsonObject();
                paramValueMap.addProperty("resultCache", "same");
            } else {
                paramValueMap = values;
            }
            reply.addProperty("code", "0000");
            reply.add("paramValueMap", paramValueMap);
            reply.addProperty("unixTimeStamp", System.currentTimeMillis());
            reply.addProperty("zoneTime", zoneTime);
            reply.addProperty("resultHashCode", hash);
            if (!abValues.isEmpty()) {
                JsonObject ab = new JsonObject();
                for (Map.Entry<String, String> e : abValues.entrySet()) {
                    ab.addProperty(e.getKey(), e.getValue());
                }
                reply.add("abValueMap", ab);
            }
        }
        return encrypt(reply.toString(), ONLINE_KEY);
    }

    private String onlineCallback(Map<String, String> query) throws Exception {
        JsonObject request = decodeJson(query.get("ENCODE_DATA"));
        JsonObject reply = new JsonObject();
        synchronized (this) {
            if (request != null) {
                callbacks.add(request);
            }
            reply.addProperty("code", accept && request != null ? "0000" : "1001");
        }
        return encrypt(reply.toString(), ONLINE_KEY);
    }

    /** The ad config as given (plain JSON holding "appId", which the app reads without decrypting). */
    private void adConfig(HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, String> request = new LinkedHashMap<>();
        if (query.containsKey("cfgVer")) {
            request.put("cfgVer", query.get("cfgVer"));
        }
        String encoded = decode(query.get("ENCODE_DATA"));
        if (encoded != null) {
            request.putAll(parseForm(encoded));
        }
        synchronized (this) {
            adConfigRequests.add(request);
        }
        String config = adConfig;
        if (!accept) {
            reply(ex, 503, "");
        } else if (config == null) {
            reply(ex, 404, "");
        } else {
            reply(ex, 200, config);
        }
    }

    /**
     * A statistics report: form fields statVer, ENCODE_DATA, sign. Accepted: {"code":0,...};
     * rejected: a reply without any '0', which the pipelines treat as a failure.
     */
    private String events(String path, Map<String, String> query, String body) {
        Map<String, String> form = new LinkedHashMap<>(query);
        form.putAll(parseForm(body));
        JsonObject report = decodeJson(form.get("ENCODE_DATA"));
        synchronized (this) {
            if (report != null) {
                if (form.containsKey("statVer")) {
                    report.addProperty("statVer", form.get("statVer"));
                }
                (PATH_EVENTS.equals(path) ? eventReports : seqEventReports).add(report);
            }
            if (accept && report != null) {
                return "{\"code\":0,\"msg\":\"\",\"data\":[]}";
            }
        }
        return "{\"code\":1,\"msg\":\"rejected\"}";
    }

    private String attribution(Map<String, String> query) throws Exception {
        JsonObject request = decodeJson(query.get("ENCODE_DATA"));
        JsonObject reply = new JsonObject();
        synchronized (this) {
            if (request != null) {
                attributionRequests.add(request);
            }
            if (accept && request != null && attributionConfig != null) {
                reply.addProperty("code", "0000");
                JsonObject map = new JsonObject();
                map.addProperty("dbt_attribution_config", attributionConfig);
                reply.add("paramValueMap", map);
            } else {
                reply.addProperty("code", "1001");
            }
        }
        return encrypt(reply.toString(), ATTRIBUTION_KEY);
    }

    private String giftQuery(Map<String, String> query, String body) {
        JsonObject request = payload(query, body);
        JsonObject reply = new JsonObject();
        synchronized (this) {
            if (request != null) {
                giftQueries.add(request);
            }
            if (!accept || request == null) {
                return rejected();
            }
            reply.addProperty("code", "0000");
            reply.addProperty("msg", "success");
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject g : gifts) {
                list.add(g.deepCopy());
            }
            data.add("giftList", list);
            reply.add("data", data);
        }
        return reply.toString();
    }

    private String giftResult(Map<String, String> query, String body) {
        JsonObject request = payload(query, body);
        synchronized (this) {
            if (request == null || !accept) {
                return rejected();
            }
            JsonElement list = request.get("upSendGiftResList");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
                        sentGiftIds.add(e.getAsJsonObject().get("id").getAsString());
                    }
                }
            }
        }
        return "{\"code\":\"0000\",\"msg\":\"success\"}";
    }

    private static String rejected() {
        return "{\"code\":\"1001\",\"msg\":\"rejected\"}";
    }

    /** The JSON of a pay request: a JSON body, or ENCODE_DATA in the form body or query. */
    private static JsonObject payload(Map<String, String> query, String body) {
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                return JsonParser.parseString(trimmed).getAsJsonObject();
            } catch (Exception ignored) {
            }
        }
        Map<String, String> form = new LinkedHashMap<>(query);
        form.putAll(parseForm(body));
        return decodeJson(form.get("ENCODE_DATA"));
    }

    // ------------------------------------------------------------------ encodings

    /** Base64 (standard or URL-safe, padding and line breaks tolerated) to UTF-8 text; null if not. */
    static String decode(String base64) {
        if (base64 == null) {
            return null;
        }
        String s = base64.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject decodeJson(String base64) {
        String json = decode(base64);
        if (json == null) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** AES/CBC/PKCS5Padding with the UTF-8 bytes of key and IV, then Base64. */
    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Query parameters. Only %XX escapes are undone: a '+' is kept, since the app puts Base64
     * (which holds '+') into query strings without escaping it.
     */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(percentDecode(k), percentDecode(v));
        }
        return out;
    }

    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** application/x-www-form-urlencoded text. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        if (body == null || body.trim().isEmpty()) {
            return out;
        }
        for (String pair : body.trim().split("&")) {
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                out.put(k, v);
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String sha1(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
