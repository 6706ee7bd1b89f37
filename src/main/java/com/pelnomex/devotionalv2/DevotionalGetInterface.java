/*
 * Retrofit API with a form-encoded POST of "data" and "platform" fields to devotional_final.php,
 * and a GET that fetches any given URL as a raw body.
 */
package com.pelnomex.devotionalv2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface DevotionalGetInterface {

    @FormUrlEncoded
    @POST("devotional_final.php")
    Call<ResponseBody> makeRequest(@Field("data") String data, @Field("platform") String platform);


    @GET
    Call<ResponseBody> downloadFileWithUrl(@Url String fileUrl);

}
