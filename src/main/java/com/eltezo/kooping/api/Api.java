package com.eltezo.kooping.api;

import com.eltezo.kooping.api.model.BackgroundMusicBody;
import com.eltezo.kooping.api.model.BindCodeReqBody;
import com.eltezo.kooping.api.model.BindCodeResBody;
import com.eltezo.kooping.api.model.DeviceInfoReqBody;
import com.eltezo.kooping.api.model.DeviceOwnerInfo;
import com.eltezo.kooping.api.model.FolderFileResBody;
import com.eltezo.kooping.api.model.HeartBeatResBody;
import com.eltezo.kooping.api.model.ScreenModeResBody;
import com.eltezo.kooping.api.model.TaskResBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

/**
 * 服务端接口管理类
 */
public interface Api {
    
    
    /**
     * 拉取设备当前任务
     */
    @GET("digit/api/task/screenCurrentTask")
    Observable<TaskResBody> pullTask(@Header("KooPingToken") String token,
                               @Query("lastModifyTime") String lastModifyTime,
                               @Query("errCode")int errCode,
                               @Query("materialId") String materialId,
                               @Query("id") String id
                               );
    
    /**
     * 获取设备所属角色拥有者名称（会员名（商户名）+ 角色名）
     */
    @GET("/digit/api/screen/store_name_tenant_name")
    Observable<DeviceOwnerInfo> getDeviceOwnerInfo(@Header("KooPingToken") String token);
    
    /**
     * 获取角色的屏的模式
     */
    @GET("/digit/api/screen_show_type/root_account_id")
    Observable<ScreenModeResBody> getScreenMode(@Header("KooPingToken") String token);
    
    /**
     * 获取素材库和文件夹列表
     */
    @GET("/digit/api/folder/list/folder_file/app")
    Observable<FolderFileResBody> getFolderAndFile(@Header("KooPingToken") String token,
                                             @Query("pid") String pid,
                                             @Query("name") String name,
                                             @Query("storeType") int storeType);
    
    /**
     * 获取背景音乐
     */
    @GET("/digit/api/backMusic/business/rootAccountId")
    Observable<BackgroundMusicBody> getBackgroundMusic(@Header("KooPingToken") String token);
    
    /**
     * 验证屏是否还处于绑定状态
     */
    @GET("digit/app/getbindscreen")
    Observable<BindCodeResBody> checkBinding(@Query("deviceId") String deviceId,
                                       @Query("bindCode") String bindCode);
    
    /**
     * 获取绑定码
     */
    @POST("digit/app/getbindcode")
    Observable<BindCodeResBody> getBindCode(@Body BindCodeReqBody reqBody);
    
    /**
     * 屏解绑
     */
    @DELETE("/digit/api/screen/del/app")
    Observable<Boolean> unbindScreen(@Header("KooPingToken") String token);
    
    /**
     * 心跳
     */
    @GET("digit/api/screen/heartbeat")
    Observable<HeartBeatResBody> heartBeat(@Header("KooPingToken") String token, @Query("deviceId") String deviceId);
    
    /**
     * 更新设备信息
     */
    @POST("/digit/api/screenExt")
    Observable<String> updateDeviceInfo(@Header("KooPingToken") String token, @Body DeviceInfoReqBody reqBody);
    
}
