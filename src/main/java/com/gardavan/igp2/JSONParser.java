/*
 * Blocking HTTP helper over the Apache client. Both public methods build a request and hand it to
 * execute, which reads the whole body as UTF-8 and parses it as one JSON object.
 */
package com.gardavan.igp2;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches a URL and parses the answer as one JSON object; null when the request or the parse
 * fails.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) {
        return execute(new HttpGet(url));
    }

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            if (method.equals("POST")) {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                return execute(httpPost);
            }
            // Every method other than "POST" goes as a GET with params in the query string. They
            // are joined with & when the URL already has a query, so "list.php?x=1" plus b=2
            // becomes "list.php?x=1&b=2".
            return execute(new HttpGet(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private JSONObject execute(HttpUriRequest request) {
        try {
            // A new client is made for each call. On the main thread this throws
            // NetworkOnMainThreadException, which is caught and gives null. The body is parsed
            // whatever the status code, so a non-JSON error page also gives null.
            HttpResponse response = new DefaultHttpClient().execute(request);
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
