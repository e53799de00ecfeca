/*
 * Declares the Retrofit endpoints, each returning a Call of ApiResponse. The paths have no leading
 * slash, so they resolve under the base URL's /api/ segment.
 */
package app.belmeren.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {

    @POST("request-code")
    Call<ApiResponse> requestCode(@Body RequestCodeRequest request);

    @POST("verify-code")
    Call<ApiResponse> verifyCode(@Body VerifyCodeRequest request);

    @POST("profile/save")
    Call<ApiResponse> saveProfile(@Body UserProfile profile);

    @GET("health")
    Call<ApiResponse> health();

    @POST("send-sms")
    Call<ApiResponse> sendSms(@Body SendSmsRequest request);
}
