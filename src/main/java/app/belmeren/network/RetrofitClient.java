/*
 * Builds a fresh ApiService for any given base URL on every call, with 30-second connect, read and
 * write timeouts and, when the class is available, basic logging. Nothing is cached, so each call
 * creates a separate OkHttpClient and Retrofit instance.
 */
package app.belmeren.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {

    private static final int TIMEOUT_SECONDS = 30;

    public static ApiService getApiService(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // If the logging interceptor class cannot be loaded, the resulting NoClassDefFoundError is
        // caught and the client is built without logging.
        try {
            HttpLoggingInterceptor log = new HttpLoggingInterceptor();
            log.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(log);
        } catch (NoClassDefFoundError ignored) {
            // logging interceptor missing from the classpath — continue without it
        }

        OkHttpClient client = builder.build();

        // Retrofit's builder throws IllegalArgumentException unless baseUrl is a valid HTTP URL
        // ending in a slash, for example one ending in "/api/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }
}
