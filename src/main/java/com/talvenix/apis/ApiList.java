/*
 * Declares the Retrofit endpoints for device lookup, trip listing and updates, push-token
 * registration and location upload, all relative to the base URL set in Apis.
 */
package com.talvenix.apis;

import com.talvenix.modals.TableModal;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiList {
    @GET("api/trackme/getmyimeidetails/{num}")
    Call<ResponseBody> getUserData(@Path("num") String num);

    @GET("api/trackme/checkimei/{num}")
    Call<ResponseBody> AuthorisationApi(@Path("num") String num);

    /**
     * Only this call returns a parsed TableModal, so it needs the Gson-configured Retrofit; the
     * other calls return the raw body.
     */
    @POST("axestrack/getmobiletrips/")
    Call<TableModal> allTripsApi(@Query("imei") String imei);

    /**
     * Every value, even on these POST calls, goes into the URL query string rather than a request
     * body.
     */
    @POST("axestrack/updatemobiletrips/")
    Call<ResponseBody> startTripApi(@Query("imei") String imei,
                                    @Query("tracknumb") String tracknum,
                                    @Query("tripstap") String tripstap);

    @POST("axestrack/trackmeandroidinsertgcm/")
    Call<ResponseBody> setNotificationToken(@Query("cId") String cId,
                                            @Query("uImei") String uImei,
                                            @Query("regIdGcm") String regIdGcm,
                                            @Query("appVer") String appVer,
                                            @Query("appVerNo") String appVerNo,
                                            @Query("uType") String uType);

    @POST("axestrack/insertmobilelocation/")
    Call<ResponseBody> sendLocationApi(@Query("data") String data);
}
