package info.ixvavio.kartushe;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import backend.Backend;

/** Test helper: the backend replacement's own calls, made over http as the app makes them. */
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
        String base = "http://backend.example/service/" + who;
        post(base + "-register", "firstname", firstname, "lastname", "آزمون", "mobile", mobile, "region", "1", "cat_id", "11", "goods_cat_id", "21");
        return post(base + "-checkcode", "phone", mobile, "code", Backend.lastCode(mobile)).getString("user_seckey");
    }

    /** Posts a request of a kind ("service", "goods", "job") and returns the reply. */
    public static JSONObject request(String kind, String seckey, String title) throws Exception {
        String url = "job".equals(kind) ? "http://jobs-api.example/service-job/customer-add-job"
                : "goods".equals(kind) ? "http://api.example/service-goods/customer-add-goods"
                : "http://backend.example/service/customer-add-service";
        String cat = "job".equals(kind) ? "31" : "goods".equals(kind) ? "21" : "11";
        return post(url, kind + "_title", title, kind + "_cat", cat, kind + "_text", "متن " + title, "user_seckey", seckey,
                "region_id", "1", kind + "_address", "خیابان آزادی", kind + "_immediate", "1");
    }
}
