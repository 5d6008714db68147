/*
 * Lazily builds and caches one OkHttpClient and two Retrofit services on the ApiConfig base URL.
 * Api responses pass through the wrapper converter, while OtherApi responses are parsed directly.
 * setBaseUrl drops both cached services so the next access rebuilds them, and it saves the new
 * URL. logBehavior and doGet send raw asynchronous OkHttp requests on the same shared client, so
 * they also go through its logging interceptor.
 */
package com.eltezo.kooping.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltezo.kooping.api.base.WrapperConverterFactory;
import com.eltezo.kooping.common.App;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;

import app.support.AppInfo;
import app.support.DeviceSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.storage.ApiConfig;

import retrofit2.Retrofit;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.converter.gson.GsonConverterFactory;

public class KooPingService {
    private static final String TAG = "KooPingService";
    
    /**
     * Created on the first getClient call and reused by both Retrofit services and the raw
     * requests below.
     */
    private static OkHttpClient client;
    
    /**
     * Null until the first getApi call, and reset to null by setBaseUrl.
     */
    private static Api api;
    
    private static OtherApi otherApi;
    
    public static Api getApi(){
        if (api==null){
            Retrofit retrofit ;
            // The base URL is read only when the service is built. WrapperConverterFactory makes
            // Gson read each Api response type T as a WrapperResponse<T> and hand back just its
            // payload.
            retrofit = new Retrofit.Builder().baseUrl(ApiConfig.getBaseUrl()).client(getClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(new WrapperConverterFactory(GsonConverterFactory.create(
                            new Gson())))
                    .build();
            api = retrofit.create(Api.class);
        }
        return api;
    }
    
    public static OtherApi getOtherApi(){
        if(otherApi == null){
            // Uses a plain Gson converter with no wrapper, so OtherApi bodies are parsed straight
            // into PanoResBody.
            otherApi = new Retrofit.Builder().baseUrl(ApiConfig.getBaseUrl()).client(getClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(
                            GsonConverterFactory.create(new Gson()))
                        .build().create(OtherApi.class);
        }
        return otherApi;
    }
    
    public static OkHttpClient getClient(){
        if (client==null){
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the headers and full bodies of every call on this client, including
            // logBehavior and doGet; only the KooPingToken header is masked.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // 日志中不输出登录凭证
            loggingInterceptor.redactHeader("KooPingToken");
            client = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .build();
        }
        return client;
    }
    
    public static void setBaseUrl(String baseUrl){
        // Clearing both caches here forces the next getApi or getOtherApi call to rebuild with
        // ApiConfig.baseUrl. The cached client is kept because it holds no base URL.
        api = null;
        otherApi =null;
        // Saved under the prefs file "BASE_URL" with key "KooPingBaseUrl". apply() writes in the
        // background, but the static ApiConfig.baseUrl is set before that, so in-process readers
        // see the new value at once.
        SharedPreferences.Editor spEditor = App.getContext().getSharedPreferences("BASE_URL", Context.MODE_PRIVATE).edit();
        spEditor.putString("KooPingBaseUrl",baseUrl);
        ApiConfig.baseUrl = baseUrl;
        spEditor.apply();
    }
    
    /**
     * Same report as the four-argument overload, without an "id" field.
     */
    public static void logBehavior(String type, String mode, long duration) {
        KooPingService.logBehavior(type, mode, duration, null);
    }
    
    /**
     * Posts a JSON usage report to a fixed stats URL and ignores the result. The type argument
     * goes into the "mode" key and the mode argument into "type". Null arguments are left out of
     * the JSON.
     */
    public static void logBehavior(String type, String mode, long duration, String id) {
        String deviceId = DeviceSession.getInstance().getUniqueId();
        String url = "https://actionstat.example/api/toolbehaviors/KoolPing/log";
        MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    
        JsonObject object = new JsonObject();
        object.addProperty("deviceId", deviceId);
        object.addProperty("channel", AppInfo.getChannel());
        if (type != null) object.addProperty("mode", type);
        if (mode != null) object.addProperty("type", mode);
        // Duration is sent only when mode is "using", divided by 1000 with integer truncation; for
        // example, 125400 becomes 125.
        if (mode != null && mode.equals("using"))
            object.addProperty("duration", duration / 1000L);
        if (id != null) object.addProperty("id", id);
        RequestBody body = RequestBody.create(JSON, object.toString());

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Runs asynchronously, and a failed call is dropped without any log or retry.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            
            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }
    
    /**
     * 公共方法：get Http
     */
    public static void doGet(final String url, final ResponseListener responseListener) {
        // Runs asynchronously. The listener is called on an OkHttp worker thread, and only for a
        // successful status with a body. Network failures are just logged, and unsuccessful
        // responses are closed with no callback, so the caller hears nothing in either case.
        final Request request = new Request.Builder()
                .url(url)
                .build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "get " + url + " failed", e);
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()&&response.body()!=null) {
    
                    // string() reads the whole body into memory.
                    String result = response.body().string();
                    responseListener.onSuccess(result);
                }
                // Closes unsuccessful responses as well as successful ones that were already read.
                response.close();
            }
        });
    }
    
    /**
     * GET 请求成功后回调响应内容
     */
    public interface  ResponseListener{
        /**
         * Invoked on an OkHttp background thread, not the Android main thread.
         */
        void onSuccess(String response);
    }
    
}
