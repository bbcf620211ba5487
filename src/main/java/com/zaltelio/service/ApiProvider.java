/*
 * Manages push-topic subscriptions for one package name and mirrors every change to a notify API.
 * getTopics asks the instance-ID service which topics this client has and parses names of the form
 * package%key%%%value into a key-to-value map. addTopics and removeTopics use that map to change
 * subscriptions through FirebaseMessaging, then post the keys that succeeded. Every public method
 * blocks on network calls and Tasks.await, so it must run off the main thread.
 */
package com.zaltelio.service;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

class ApiProvider {
    private final static String FIREBASE_BASE_URL = "https://iid.googleapis.com/iid/";
    private final static String ZALTELIO_BASE_URL = "http://notify-api.example:4949/api/";
    private final static String ZALTELIO_BASE_URL_SEND = "http://notify-api.example/api/";
    /**
     * Three capture groups: package, key and value, split by a single % and then by %%%. Each
     * group is 1 to 200 characters from the given class.
     */
    private final static String TOPIC_PATTERN = "([a-zA-Z0-9-_.]{1,200})%" + "([a-zA-Z0-9-_.]{1,200})%%%" + "([a-zA-Z0-9-_.]{1,200})";
    private final static String KEY_PATTERN = "[a-zA-Z0-9-_.]{1,200}";
    private final static String VALUE_PATTERN = "[a-zA-Z0-9-_.]{1,200}";


    /**
     * Built on the first getInstance call. Later calls return that instance and ignore their
     * argument.
     */
    private static ApiProvider sInstance;

    public static ApiProvider getInstance(String PACKAGE_NAME) {
        if (sInstance == null) {
            sInstance = new ApiProvider(PACKAGE_NAME);
        }
        return sInstance;
    }

    private final String PACKAGE_NAME;

    private FirebaseApi mFirebaseApi;
    private ZaltelioApi mZaltelioApi;
    private ZaltelioApi mZaltelioApiSend;

    private ApiProvider(String PACKAGE_NAME) {
        this.PACKAGE_NAME = PACKAGE_NAME;

        // The instance-ID client uses the scalars converter, so getDetail returns the raw JSON
        // text that getTopics parses by hand. The two notify clients use Gson and differ only in
        // base URL.
        Retrofit mRetrofitFirebaseApi = new Retrofit.Builder()
                .baseUrl(FIREBASE_BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        mFirebaseApi = mRetrofitFirebaseApi.create(FirebaseApi.class);

        Retrofit mRetrofitZaltelioApi = new Retrofit.Builder()
                .baseUrl(ZALTELIO_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mZaltelioApi = mRetrofitZaltelioApi.create(ZaltelioApi.class);

        Retrofit mRetrofitZaltelioApiSend = new Retrofit.Builder()
                .baseUrl(ZALTELIO_BASE_URL_SEND)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mZaltelioApiSend = mRetrofitZaltelioApiSend.create(ZaltelioApi.class);
    }

    /**
     * Unsubscribes from any existing topic with the same keys first, so each key ends up with one
     * value. Validation happens inside the loop, so an invalid pair throws after earlier pairs may
     * already be subscribed. The returned map holds only pairs whose subscription task finished
     * without error.
     */
    public Map<String, String> addTopics(String serverKey, String apiKey, String uniqueID, @NonNull Map<String, String> topics) throws IOException {
        removeTopics(serverKey, apiKey, topics.keySet());

        Map<String, String> result = new HashMap<>();

        for (String key : topics.keySet()) {
            if (!Pattern.matches(KEY_PATTERN, key)) {
                throw new IllegalArgumentException("Key(" + key + ") should follow this pattern: " + KEY_PATTERN);
            }
            String value = topics.get(key);
            if (!Pattern.matches(VALUE_PATTERN, value)) {
                throw new IllegalArgumentException("Value(" + value + ") should follow this pattern: " + VALUE_PATTERN);
            }
            // For example, package com.app, key lang and value en give the topic
            // com.app%lang%%%en. getTopics parses this back to lang → en.
            String topic = PACKAGE_NAME + "%" + key + "%%%" + value;
            Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(topic);
            try {
                Tasks.await(task);
                result.put(key, topics.get(key));
            } catch (ExecutionException | InterruptedException ignore) {
            }
        }

        // The server is told only when at least one subscription succeeded. The add path passes 1,
        // and the public removeTopics passes 2.
        if (result.size() > 0) mZaltelioApi.topics(uniqueID, 1, apiKey, new Gson().toJson(result)).execute();

        return result;
    }

    public ZaltelioApi getZaltelioApi() {
        return mZaltelioApi;
    }

    public ZaltelioApi getZaltelioApiSend() {
        return mZaltelioApiSend;
    }

    public Map<String, String> getTopics(String serverKey, String apiKey) throws IOException {
        Map<String, String> topics = new HashMap<>();

        // The Authorization header is "key=" plus the server key, and apiKey fills the token
        // segment of the path.
        Call<String> call = mFirebaseApi.getDetail("key=" + serverKey, apiKey);
        Response<String> response = call.execute();
        if (response.body() != null) {
            try {
                JsonParser parser = new JsonParser();
                // Any parse failure, such as a missing rel or topics object, is caught below and
                // leaves the map empty or partial. Only a null body throws.
                JsonObject jsonObject = parser.parse(response.body()).getAsJsonObject().getAsJsonObject("rel").getAsJsonObject("topics");

                for (String key : jsonObject.keySet()) {
                    // Names that do not match are skipped. The package group is not compared with
                    // PACKAGE_NAME.
                    if (Pattern.matches(TOPIC_PATTERN, key)) {
                        topics.put(key.replaceAll(TOPIC_PATTERN, "$2"), key.replaceAll(TOPIC_PATTERN, "$3"));
                    }
                }
            } catch (Exception ignore) {

            }
        } else {
            throw new IOException("InitResponse is empty");
        }

        return topics;
    }

    public void removeAllTopics(String serverKey, String apiKey) throws IOException {
        Call<String> call = mFirebaseApi.getDetail("key=" + serverKey, apiKey);
        Response<String> response = call.execute();
        if (response.body() != null) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(response.body()).getAsJsonObject().getAsJsonObject("rel");
            // A reply without rel means there is nothing to remove.
            if (jsonObject == null) return;
            jsonObject = jsonObject.getAsJsonObject("topics");
            for (String topic : jsonObject.keySet()) {
                // Every listed topic is dropped, whether or not it matches TOPIC_PATTERN. The
                // returned tasks are not awaited.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        } else {
            throw new IOException("InitResponse is empty");
        }
    }

    /**
     * Only keys that getTopics reports as subscribed are tried. The returned set holds the keys
     * whose unsubscribe finished without error. Those keys are posted as a JSON array with
     * operation 2.
     */
    public Set<String> removeTopics(String serverKey, String uniqueID, String apiKey, @NonNull Set<String> keys) throws IOException {
        Map<String, String> topics = getTopics(serverKey, apiKey);

        Set<String> keysTmp = new HashSet<>();

        for (String key : keys) {
            if (topics.containsKey(key)) keysTmp.add(key);
        }

        Set<String> result = new HashSet<>();

        for (String key : keysTmp) {
            String topic = PACKAGE_NAME + "%" + key + "%%%" + topics.get(key);
            Task<Void> task = FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            try {
                Tasks.await(task);
                result.add(key);
            } catch (ExecutionException | InterruptedException ignore) {
            }
        }

        if (result.size() > 0) mZaltelioApi.topics(uniqueID, 2, apiKey, new Gson().toJson(result)).execute();

        return result;
    }

    /**
     * Does the same unsubscribing as the public overload but neither reports to the server nor
     * returns a result. addTopics uses it to clear old values.
     */
    private void removeTopics(String serverKey, String apiKey, @NonNull Set<String> keys) throws IOException {
        Map<String, String> topics = getTopics(serverKey, apiKey);

        Set<String> keysTmp = new HashSet<>();

        for (String key : keys) {
            if (topics.containsKey(key)) keysTmp.add(key);
        }

        for (String key : keysTmp) {
            String topic = PACKAGE_NAME + "%" + key + "%%%" + topics.get(key);
            Task<Void> task = FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            try {
                Tasks.await(task);
            } catch (ExecutionException | InterruptedException ignore) {
            }
        }
    }
}
