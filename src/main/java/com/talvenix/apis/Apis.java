/*
 * Builds two lazily created, shared Retrofit instances for the same host: one converts JSON with
 * Gson and one handles plain scalar bodies. Each has its own OkHttp client with a disk response
 * cache under the app cache directory.
 */
package com.talvenix.apis;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Apis {
    private static Retrofit retrofitGson;
    private static Retrofit retrofitScalar;

    public static Retrofit getRetrofitGson(Context c) {
        // Built once on the first call; later calls ignore the passed context and return the
        // stored instance.
        if (retrofitGson == null) {
            File httpCacheDirectory = new File(c.getCacheDir(), "responses");
            // 200 * 1024 * 1024 = 209,715,200 bytes, which still fits in an int.
            int cacheSize = 200 * 1024 * 1024;
            Cache cache = new Cache(httpCacheDirectory, cacheSize);

            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(cache)
                    .build();

            retrofitGson = new Retrofit.Builder()
                    .baseUrl("http://www.fleet-tracker.example/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .build();
        }
        return retrofitGson;
    }

    public static Retrofit getRetrofitScalar(Context c) {
        if (retrofitScalar == null) {
            // This directory differs from the Gson client's, so the two caches never share files.
            File httpCacheDirectory = new File(c.getCacheDir(), "responses-scalar");
            int cacheSize = 200 * 1024 * 1024;
            Cache cache = new Cache(httpCacheDirectory, cacheSize);

            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(cache)
                    .build();

            retrofitScalar = new Retrofit.Builder()
                    .baseUrl("http://www.fleet-tracker.example/")
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return retrofitScalar;
    }
}
