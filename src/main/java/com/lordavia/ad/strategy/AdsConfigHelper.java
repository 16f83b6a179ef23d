/*
 * Loads an ad strategy config in the background and hands it to the calling context when that
 * context implements AdsConfigListener. The remote task builds a URL from the server base, the
 * package name and an optional channel and variant. It parses the response with Gson and caches
 * the raw JSON and a save time in seconds in the "remote_config" preferences. The local task reads
 * that cached JSON first and falls back to a bundled asset, then to a sample config. It reports
 * the result with fromRemote false and asks for an update once the config's update cycle has
 * passed. A successful remote load therefore changes what later local loads return.
 */
package com.lordavia.ad.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordavia.ad.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helper for local or remote ads configurations.
 */
public class AdsConfigHelper {
    private static String server = "https://config-server.example/";

    /**
     * Base address of the remote config server, ending in "/"; the app sets it from its settings.
     */
    public static void setServer(String server) {
        // Read only when a remote task's doInBackground builds its URL, so a change affects tasks
        // that run afterwards.
        AdsConfigHelper.server = server;
    }

    //加载广告策略配置，默认路径：包名.json
    public static void loadAdsConfig(Context context) {
        // With no channel and no variant the URL becomes server plus the package name with dots
        // turned into underscores plus ".json", for example "com_example_app.json".
        loadRemoteAdsConfig(context, null, null);
    }

    /**
     * 从assets中加用户本地的广告策略配置
     *
     * @param context those which implement AdsConfigListener will receive callback
     * @param path etc: adamconfig/ad_config.json
     */
    public static void loadLocalAdsConfig(Context context, String path) {
        LocalConfigTask configTask = new LocalConfigTask(context, path);
        // From HONEYCOMB on, the task runs on the shared thread pool and can overlap other
        // AsyncTasks. Older versions use plain execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            configTask.execute();
        }
    }

    /**
     * The same as loadAdsConfig(Context), for multi layers.
     * 包名/渠道名/版本名/config.json;
     *
     * @param context Those who implement the AdsConfigListener will receive callback.
     * @param channel <code>null</code> if not needed to append.
     * @param variant <code>null</code> if not needed to append.
     */
    public static void loadRemoteAdsConfig(Context context, @Nullable String channel, @Nullable String variant) {
        RemoteConfigTask configTask = new RemoteConfigTask(context);
        configTask.setChannel(channel);
        configTask.setVariant(variant);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            configTask.execute();
        }
    }

    /**
     * Only a Context passed to a loader can receive these callbacks, and the task stores a
     * reference to it.
     */
    public interface AdsConfigListener {
        /**
         * Call stack order may <B>NOT</B> be the same as method invoked.
         */
        void onConfigLoaded(AdsConfig config, boolean fromRemote);

        void onConfigUpdateNeeded();
    }

    static class RemoteConfigTask extends AsyncTask<String, Void, AdsConfig> {
        private String packageName;
        private SharedPreferences prefs;
        private AdsConfigListener listener;
        private String channel, variant;
        private boolean enabled;

        public RemoteConfigTask(Context context) {
            packageName = context.getPackageName();
            // Both tasks use the same preferences file, which lets the local task read what the
            // remote task saved.
            prefs = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
            // Network availability is checked once, when the task is constructed; if it is off,
            // doInBackground returns null without a request.
            enabled = NetworkUtils.isNetworkAvailable(context);
            if (context instanceof AdsConfigListener) {
                listener = (AdsConfigListener) context;
            }
        }

        @Override
        protected AdsConfig doInBackground(String... params) {
            AdsConfig result = null;
            if (enabled) {
                // The replacement string "\\_" yields a literal underscore, so "com.example.app"
                // becomes "com_example_app".
                String pack = packageName.replaceAll("\\.", "\\_");
                String fileName = pack + ".json";
                String url;
                StringBuilder build = new StringBuilder();
                build.append(server);

                // Without a variant, a channel "ch" gives server + "ch/com_example_app.json". With
                // variant "v2" the path becomes server + "com_example_app/ch/v2/config.json".
                if (TextUtils.isEmpty(variant)) {
                    if (!TextUtils.isEmpty(channel)) {
                        build.append(channel).append("/");
                    }
                    build.append(fileName);
                } else {
                    build.append(pack).append("/");
                    if (!TextUtils.isEmpty(channel)) {
                        build.append(channel).append("/");
                    }
                    if (!TextUtils.isEmpty(variant)) {
                        build.append(variant).append("/");
                    }
                    build.append("config.json");
                }
                url = build.toString();
                Request request = new Request.Builder().url(url).build();
                try {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    if (response != null) {
                        int code = response.code();
                        // Any status except 404 and 500 that has a body is parsed; a body that is
                        // not valid config JSON ends in the JsonSyntaxException handler.
                        if (code != 404 && code != 500 && response.body() != null) {
                            String json = response.body().string();
                            if (!TextUtils.isEmpty(json)) {
                                Gson gson = new Gson();
                                result = gson.fromJson(json, AdsConfig.class); // test if config is valid.
                                // The raw JSON and the save time are stored only after Gson
                                // returns a non-null config, so the local task later reads only
                                // text that has parsed once.
                                if (result != null) {
                                    prefs.edit().putString("ads_strategy", json)
                                            .putLong("ads_update_time", System.currentTimeMillis() / 1000)
                                            .apply();
                                }
                            }
                        }
                        response.close();
                    }
                } catch (IOException e) {
                    Log.e("AdsConfigHelper", e.getMessage());
                } catch (JsonSyntaxException e) {
                    Log.e("AdsConfigHelper", e.getMessage());
                }
            }
            // Null here means no network, a failed request, a skipped status, an empty body or a
            // parse error.
            return result;
        }

        @Override
        protected void onPostExecute(AdsConfig config) {
            super.onPostExecute(config);
            // The listener hears only about successful remote loads; every failure is silent apart
            // from the log.
            if (listener != null && config != null) {
                listener.onConfigLoaded(config, true);
            }
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setVariant(String variant) {
            this.variant = variant;
        }
    }

    static class LocalConfigTask extends AsyncTask<String, Void, AdsConfig> {

        private AssetManager assets;
        private String packageName;
        private SharedPreferences prefs;
        private AdsConfigListener listener;
        private String assetName;

        /**
         * @param context Use to check if context implements AdsConfigListener which will be called back afterwards.
         */
        public LocalConfigTask(Context context, String file) {
            packageName = context.getPackageName();
            assets = context.getAssets();
            assetName = file;
            prefs = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
            if (context instanceof AdsConfigListener) {
                listener = (AdsConfigListener) context;
            }
        }

        @Override
        protected AdsConfig doInBackground(String... filename) {
            AdsConfig result = null;
            // Cached remote JSON takes precedence over the asset. If that cached text fails to
            // parse, the handler returns null and the asset is not tried.
            String json = prefs.getString("ads_strategy", ""); // Try to get remote config first.
            try {
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    return gson.fromJson(json, AdsConfig.class);
                } else if (!TextUtils.isEmpty(assetName)) {
                    InputStream in = assets.open(assetName);
                    InputStreamReader reader = new InputStreamReader(in);
                    result = new Gson().fromJson(reader, AdsConfig.class);
                    // The reader is closed only on the success path; an exception from fromJson
                    // skips this line.
                    reader.close();
                }
            } catch (JsonSyntaxException e) {
                Log.e("AdsConfigHelper", e.getMessage());
            } catch (IOException e) {
                Log.e("AdsConfigHelper", e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(AdsConfig config) {
            long lastUpdatedTimestamp = prefs.getLong("ads_update_time", 0);
            if (config == null) {
                // A null result is replaced by the sample config. The timestamp is forced to 0,
                // which makes the elapsed time roughly the whole epoch in hours and triggers an
                // update whenever the sample has an update cycle.
                config = AdsConfig.getSampleAdConfiguration(packageName);
                lastUpdatedTimestamp = 0;
            }
            // Elapsed hours since the last remote save. For example, a save 7200 seconds ago gives
            // 2.0, and an update cycle of 1 hour then calls onConfigUpdateNeeded.
            float updatedHoursAgo = (System.currentTimeMillis() / 1000f - lastUpdatedTimestamp) / 3600;
            if (listener != null) {
                // The config is always delivered before any update request, and fromRemote is
                // false even when the cached remote JSON was used.
                listener.onConfigLoaded(config, false);
                if (config.getUpdateCycle() != null && config.getUpdateCycle().getHours() < updatedHoursAgo) {
                    listener.onConfigUpdateNeeded();
                }

            }
        }
    }

}
