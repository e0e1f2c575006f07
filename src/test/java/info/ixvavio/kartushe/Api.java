package info.ixvavio.kartushe;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import backend.Backend;

/** Test helper: the backend replacement's own calls, made over https as the app makes them. */
public final class Api {

    private Api() {
    }

    /** Posts name/value pairs to a URL of the app's backends and returns the reply. */
    public static JSONObject post(String url, String... pairs) throws Exception {
        AppHost.backend();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new JSONObject(buf.toString("UTF-8"));
    }

    /** Registers and verifies a user ("customer" or "serviceman") and returns its user_seckey. */
    public static String user(String who, String mobile, String firstname) throws Exception {
        String base = "https://backend.example/service/" + who;
        post(base + "-register", "firstname", firstname, "lastname", "آزمون", "mobile", mobile, "region", "1", "cat_id", "11", "goods_cat_id", "21");
        return post(base + "-checkcode", "phone", mobile, "code", Backend.lastCode(mobile)).getString("user_seckey");
    }

    /** The URL of an endpoint of a kind's backend ("service", "goods", "job"); "K" in the name is the kind. */
    public static String url(String kind, String name) {
        name = name.replace("K", kind);
        return "job".equals(kind) ? "https://jobs-api.example/service-job/" + name
                : "goods".equals(kind) ? "https://api.example/service-goods/" + name : "https://backend.example/service/" + name;
    }

    /** Posts a request of a kind ("service", "goods", "job") and returns the reply. */
    public static JSONObject request(String kind, String seckey, String title) throws Exception {
        String url = url(kind, "customer-add-K");
        String cat = "job".equals(kind) ? "31" : "goods".equals(kind) ? "21" : "11";
        return post(url, kind + "_title", title, kind + "_cat", cat, kind + "_text", "متن " + title, "user_seckey", seckey,
                "region_id", "1", kind + "_address", "خیابان آزادی", kind + "_immediate", "1");
    }

    /** The id of the customer's request with that title. */
    public static String id(String kind, String seckey, String title) throws Exception {
        JSONObject lists = post(url(kind, "customer-K"), "user_seckey", seckey);
        for (String key : new String[]{"list", "list2", "list3", "list4"}) {
            for (int i = 0; i < lists.getJSONArray(key).length(); i++) {
                JSONObject row = lists.getJSONArray(key).getJSONObject(i);
                if (row.getString(kind + "_title").equals(title)) return row.getString(kind + "_id");
            }
        }
        throw new AssertionError("no request " + title);
    }

    /** The service man bids on the request; returns the bid id. */
    public static String bid(String kind, String smKey, String id, String text) throws Exception {
        JSONObject r = post(url(kind, "panel-serviceman-add"), kind + "_id", id, kind + "_price", "150000", kind + "_days", "5",
                kind + "_text", text, "user_seckey", smKey);
        if (!"not".equals(r.getString("err"))) throw new AssertionError(r.toString());
        JSONObject d = post(url(kind, "K-details"), kind + "_id", id, "user_seckey", smKey);
        for (int i = 0; i < d.getJSONArray("bids").length(); i++) {
            if ("1".equals(d.getJSONArray("bids").getJSONObject(i).getString("ismine")))
                return d.getJSONArray("bids").getJSONObject(i).getString(kind + "_bid_id");
        }
        throw new AssertionError("no bid");
    }

    /** A command on a bid: "panel-customer-command" or "panel-serviceman-command", "1" or "-1". */
    public static JSONObject command(String kind, String endpoint, String key, String id, String bid, String command) throws Exception {
        return post(url(kind, endpoint), "user_seckey", key, kind + "_id", id, kind + "_bid_id", bid, "command", command);
    }
}
