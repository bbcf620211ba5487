/*
 * Sends a URL-encoded form POST on a fresh background thread and hands the response body back on
 * the main thread. Callers set url and onDoneRunnable, add fields with addField, then call post.
 * When the request finishes, the body is stored in result and onDoneRunnable is posted to the main
 * looper, so the callback can read result and touch views. Any exception is printed and the
 * callback does not run.
 */
package com.gardavan.igp2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostData {
    public String url = "";
    public Runnable onDoneRunnable = null;
    private List<NameValuePair> nameValuePairs;
    public String result = "";
    /**
     * Bound to the main looper, so onDoneRunnable runs on the UI thread whichever thread created
     * this object.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public PostData(int fieldCount) {
        // fieldCount only sizes the initial list; more fields can still be added.
        nameValuePairs = new ArrayList<NameValuePair>(fieldCount);
    }

    public void addField(String name, String value) {
        nameValuePairs.add(new BasicNameValuePair(name, value));
    }

    public void post() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost httpPost = new HttpPost(url);


                    try {

                        // Fields are encoded as UTF-8 form data in the order addField was called.
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                        HttpResponse response = httpClient.execute(httpPost);

                        String responseString = EntityUtils.toString(response.getEntity());

                        if (onDoneRunnable != null) {
                            // result is assigned before the callback is posted, so the callback
                            // always sees this response's body.
                            result = responseString;
                            handler.post(onDoneRunnable);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }
}
