// Stand-in for the keyboard SDK's server, its stamp servers and the ad SDK's ad server, which
// can't be had: a small working server for this machine. It keeps per-user bonus state and ad
// counts in memory, for as long as it runs, answers the way the SDK's HttpRequester and
// StampManager and the ad SDK's loaders read, and serves a few plain placeholder stamp pictures.
// Start it with
//   java -cp <classes> keyboardserver.KeyboardServer <port>
// and point the setting keyboard_sdk_server_url (a default shared preference; without it, the
// string resource of that name) at http://127.0.0.1:<port>/keyboard_sdk/, and the setting
// ad_sdk_server_url (the same way) at http://127.0.0.1:<port>/ad_sdk/.
package keyboardserver;

import com.sun.net.httpserver.HttpExchange;

import localserver.LocalHttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Requests under /keyboard_sdk/ (SDK calls are form-encoded POSTs with symbol and token; answers
 * in JSON):
 * <pre>
 * POST config                   [{"key","value"}...]: the three stamp URLs (this server), no notice, rates 0
 * POST first_activate_keyboard  user_id: first time {"get_point":100}, then 204
 * POST login_bonus              user_id: once a day {"get_point":10}, then 204
 * POST lottery                  user_id, nums: {"get_point":nums}
 * POST movie_reward             user_id: {"get_point":5} up to 3 times a day, then 204
 * GET  stamp_recommends         {"recommends":[{"label","icon_url","stamps"}],"actions":[{"label","url"}]}
 * GET  stamps?cursor&query      {"stamps":[...],"has_more","next_cursor"}; 12 a page, 30 in all
 * GET  stamp_image?id=N         a PNG placeholder picture
 * </pre>
 * Requests under /ad_sdk/ (the ad SDK's calls are form-encoded POSTs with symbol and token too):
 * <pre>
 * POST keyword       keyword: {"symbol":"N"}, N numbering the words in the order first asked;
 *                    204 for a word of one character, which has no ad
 * POST ads           symbols (N,M,...): the ad of the last one, {"keyword","text":"&lt;word&gt;の広告",
 *                    "url":"&lt;this server&gt;/ad_sdk/click?ad=N","icon_url","keyword_ad":false}; else 204
 * POST suggest       text: [{"word":"&lt;text&gt; 1","displayable":true}, 2, 3]; none for a text of one character
 * POST impression, keyword_impression, keyword_click   keyword: counted, 204
 * GET  click?ad=N    the ad's link: counts the click, answers a small page naming the word
 * GET  counts        {"&lt;api&gt; &lt;word&gt;":count,...} of the counted ones
 * </pre>
 * A request without symbol or token gets 401 (not the ad's link or counts).
 */
public class KeyboardServer extends LocalHttpServer {
    private static final String BASE = "keyboard_sdk";
    private static final String AD_BASE = "ad_sdk";
    private static final int STAMP_COUNT = 30;
    private static final int PAGE_SIZE = 12;
    private static final int[] COLORS = {0xE91E63, 0x3F51B5, 0x4CAF50, 0xFF9800, 0x9C27B0, 0x00BCD4};

    private final Set<String> activated = new HashSet<>();
    private final Map<String, String> loginBonusDay = new HashMap<>();
    private final Map<String, Integer> movieRewards = new HashMap<>();
    private final List<String> adWords = new ArrayList<>();
    private final Map<String, Integer> adCounts = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: KeyboardServer <port>");
            System.exit(2);
        }
        KeyboardServer keyboardServer = new KeyboardServer();
        keyboardServer.start(Integer.parseInt(args[0]));
        System.out.println("keyboard server listening on " + keyboardServer.getBaseUrl() + " and "
                + keyboardServer.getAdBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/" + BASE + "/";
    }

    public String getAdBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/" + AD_BASE + "/";
    }

    private static Reply json(String json) {
        return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static Reply status(int status) {
        return new Reply(status, new byte[0], "text/plain");
    }

    @Override
    protected Reply route(HttpExchange exchange, byte[] body) {
        String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (path.startsWith(AD_BASE + "/")) {
            return ad(path.substring(AD_BASE.length() + 1), params, host);
        }
        if (!path.startsWith(BASE + "/")) {
            return status(404);
        }
        String api = path.substring(BASE.length() + 1);
        String base = host + BASE + "/";
        switch (api) {
            case "stamp_recommends":
                return json(recommends(base));
            case "stamps":
                return json(stamps(base, toInt(params.get("cursor")), params.get("query")));
            case "stamp_image":
                return new Reply(200, png(toInt(params.get("id"))), "image/png");
        }
        if (isEmpty(params.get("symbol")) || isEmpty(params.get("token"))) {
            return status(401);
        }
        String user = params.get("user_id");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        switch (api) {
            case "config":
                return json("[{\"key\":\"StampListURL\",\"value\":\"" + base + "stamps\"},"
                        + "{\"key\":\"StampRecommendsURL\",\"value\":\"" + base + "stamp_recommends\"},"
                        + "{\"key\":\"StampGetURL\",\"value\":\"" + base + "stamp_image\"},"
                        + "{\"key\":\"maio_rate\",\"value\":0},{\"key\":\"applovin_rate\",\"value\":0}]");
            case "first_activate_keyboard":
                return isEmpty(user) ? status(400) : activated.add(user) ? json("{\"get_point\":100}") : status(204);
            case "login_bonus":
                if (isEmpty(user)) {
                    return status(400);
                }
                return today.equals(loginBonusDay.put(user, today)) ? status(204) : json("{\"get_point\":10}");
            case "lottery":
                return isEmpty(user) ? status(400) : json("{\"get_point\":" + Math.max(0, toInt(params.get("nums"))) + "}");
            case "movie_reward": {
                if (isEmpty(user)) {
                    return status(400);
                }
                String key = user + "/" + today;
                int count = movieRewards.containsKey(key) ? movieRewards.get(key) : 0;
                if (count >= 3) {
                    return status(204);
                }
                movieRewards.put(key, count + 1);
                return json("{\"get_point\":5}");
            }
        }
        return status(404);
    }

    private Reply ad(String api, Map<String, String> params, String host) {
        String word = params.get("keyword");
        switch (api) {
            case "click": {
                String clicked = adWord(params.get("ad"));
                if (clicked == null) {
                    return status(404);
                }
                count(api, clicked);
                return new Reply(200, (clicked + "の広告").getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
            }
            case "counts": {
                StringBuilder counts = new StringBuilder();
                for (Map.Entry<String, Integer> entry : adCounts.entrySet()) {
                    counts.append(counts.length() > 0 ? "," : "").append(quote(entry.getKey())).append(':').append(entry.getValue());
                }
                return json("{" + counts + "}");
            }
        }
        if (isEmpty(params.get("symbol")) || isEmpty(params.get("token"))) {
            return status(401);
        }
        switch (api) {
            case "keyword":
                if (word == null || word.length() < 2) {
                    return status(204);
                }
                if (!adWords.contains(word)) {
                    adWords.add(word);
                }
                return json("{\"symbol\":\"" + (adWords.indexOf(word) + 1) + "\"}");
            case "ads": {
                String[] symbols = (params.containsKey("symbols") ? params.get("symbols") : "").split(",");
                String symbol = symbols[symbols.length - 1];
                String keyword = adWord(symbol);
                if (keyword == null) {
                    return status(204);
                }
                return json("{\"keyword\":" + quote(keyword) + ",\"text\":" + quote(keyword + "の広告") + ",\"url\":\"" + host
                        + AD_BASE + "/click?ad=" + symbol + "\",\"icon_url\":\"" + host + BASE + "/stamp_image?id=" + symbol
                        + "\",\"keyword_ad\":false}");
            }
            case "suggest": {
                String text = params.get("text");
                StringBuilder words = new StringBuilder();
                for (int i = 1; text != null && text.length() > 1 && i <= 3; i++) {
                    words.append(i > 1 ? "," : "").append("{\"word\":").append(quote(text + " " + i)).append(",\"displayable\":true}");
                }
                return json("[" + words + "]");
            }
            case "impression":
            case "keyword_impression":
            case "keyword_click":
                count(api, word);
                return status(204);
        }
        return status(404);
    }

    /** The word a symbol numbers, or null. */
    private String adWord(String symbol) {
        int number = toInt(symbol);
        return number >= 1 && number <= adWords.size() ? adWords.get(number - 1) : null;
    }

    private void count(String api, String word) {
        String key = api + " " + word;
        adCounts.put(key, adCounts.containsKey(key) ? adCounts.get(key) + 1 : 1);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String stampJson(String base, int id) {
        return "{\"id\":\"" + id + "\",\"description\":\"stamp " + id + "\",\"image_url\":\"" + base
                + "stamp_image?id=" + id + "\",\"thumbnail_url\":\"" + base + "stamp_image?id=" + id + "\"}";
    }

    private static String recommends(String base) {
        StringBuilder stamps = new StringBuilder();
        for (int id = 1; id <= 4; id++) {
            stamps.append(id > 1 ? "," : "").append(stampJson(base, id));
        }
        return "{\"recommends\":[{\"label\":\"おすすめ\",\"icon_url\":\"" + base + "stamp_image?id=0\",\"stamps\":["
                + stamps + "]}],\"actions\":[{\"label\":\"スタンプをもっと見る\",\"url\":\"" + base + "stamps\"}]}";
    }

    /** A query keeps the stamps whose number contains it. */
    private static String stamps(String base, int cursor, String query) {
        StringBuilder list = new StringBuilder();
        int found = 0;
        int next = STAMP_COUNT + 1;
        for (int id = 1; id <= STAMP_COUNT; id++) {
            if (!isEmpty(query) && !String.valueOf(id).contains(query)) {
                continue;
            }
            if (found >= cursor && found < cursor + PAGE_SIZE) {
                list.append(list.length() > 0 ? "," : "").append(stampJson(base, id));
            } else if (found >= cursor + PAGE_SIZE && next > STAMP_COUNT) {
                next = found;
            }
            found++;
        }
        boolean hasMore = next <= STAMP_COUNT;
        return "{\"stamps\":[" + list + "],\"has_more\":" + hasMore + ",\"next_cursor\":" + (hasMore ? next : 0) + "}";
    }

    /** A 96x96 PNG: a coloured disc on white, its colour chosen by the id. */
    static byte[] png(int id) {
        int size = 96;
        int color = COLORS[Math.abs(id) % COLORS.length];
        byte[] raw = new byte[size * (1 + size * 3)];
        int i = 0;
        for (int y = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2;
                int dy = y - size / 2;
                int rgb = dx * dx + dy * dy < (size / 2 - 4) * (size / 2 - 4) ? color : 0xFFFFFF;
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (IOException e) {
                // A broken pair is skipped.
            }
        }
        return map;
    }
}
