/*
 * Hands out lazily built Retrofit ApiService instances, one cached per backend. The email backend
 * serves the type "email" in any letter case, and the phone backend serves every other value,
 * including null. Each instance is built once and reused.
 */
package app.belmeren.network;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static ApiService apiServiceEmail;
    private static ApiService apiServicePhone;

    // ساخت OkHttpClient که همه سرویس‌ها از آن استفاده می‌کنند
    private static OkHttpClient getClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs the request line plus the response status, size and timing, without headers
        // or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return new OkHttpClient.Builder()
                .addInterceptor(logging) // 👈 لاگ خلاصه‌ی Request و Response، بدون بدنه
                .build();
    }

    // ورودی: "phone" یا "email"
    public static ApiService getInstance(String type) {
        // For example, "EMAIL" selects the email backend, while "phone", "sms" or null fall
        // through to the phone backend.
        if (type != null && type.equalsIgnoreCase("email")) {
            if (apiServiceEmail == null) {
                apiServiceEmail = new Retrofit.Builder()
                        .baseUrl("https://verify-one.example/api/")
                        .client(getClient()) // 👈 اینجا client لاگ‌دار رو متصل کردیم
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ApiService.class);
            }
            return apiServiceEmail;
        } else {
            if (apiServicePhone == null) {
                apiServicePhone = new Retrofit.Builder()
                        .baseUrl("https://backend-two.example/api/")
                        .client(getClient()) // 👈 اینجا client لاگ‌دار رو متصل کردیم
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ApiService.class);
            }
            return apiServicePhone;
        }
    }
}
