package cn.lanroren.notify.data.http;

import cn.lanroren.notify.data.http.service.SFHttpAPI;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the notify service at ApiConstants.AH_API.
 */
public class ApiClient {
    public static SFHttpAPI mSFHttpAPI;

    public static void init() {
        // Msg.time arrives as text in the pattern the store keeps.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.AH_API)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mSFHttpAPI = retrofit.create(SFHttpAPI.class);
    }
}
