/*
 * Declares three GET lookups keyed by obsId. They are built in KooPingService.getOtherApi without
 * the wrapper converter, so each response maps directly to PanoResBody.
 */
package com.eltezo.kooping.api;

import com.eltezo.kooping.api.model.PanoResBody;

import retrofit2.http.GET;
import retrofit2.http.Path;

import io.reactivex.Observable;

public interface OtherApi {
    
    /**
     * 获取 AI 漫游的地址
     */
    @GET("/api/page/cloud/design/{obsId}/airoaming")
    Observable<PanoResBody> getAiRoaming(@Path("obsId") String obsId);
    
    /**
     * 获取设计展示页漫游的地址
     */
    @GET("/api/page/cloud/design/{obsId}/show")
    Observable<PanoResBody> getDesignShow(@Path("obsId") String obsId);
    
    /**
     * 获取效果图漫游的地址
     */
    @GET("/api/page/xiaoguotu/pano/{obsId}")
    Observable<PanoResBody> getXiaoguotu(@Path("obsId") String obsId);
    
}
