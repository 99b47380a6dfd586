/*
 * Retrofit declarations of the three client endpoints. Each sends a form-encoded POST relative to
 * the client's base address and yields a Flowable carrying the parsed reply. register and
 * unregister return only the status envelope, while getMesage also carries messages and the next
 * cursor.
 */
package cn.lanroren.notify.data.http.service;

import cn.lanroren.notify.data.http.entity.BaseHttpResult;
import cn.lanroren.notify.data.http.entity.MsgHttpResult;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SFHttpAPI {

    @FormUrlEncoded
    @POST("api/client/register")
    Flowable<BaseHttpResult> register(@Field("ver") String version,
                                      @Field("guid") String guid,
                                      @Field("pt") int project_id,
                                      @Field("tt") int terminal_id,
                                      @Field("pp") String pnotify_id);

    @FormUrlEncoded
    @POST("api/client/unregister")
    Flowable<BaseHttpResult> unregister(@Field("ver") String version,
                                        @Field("guid") String guid);

    @FormUrlEncoded
    @POST("api/client/getmessage")
    Flowable<MsgHttpResult> getMesage(@Field("guid") String guid,
                                      @Field("next_id") long next_id);
}
