/*
 * Declares the Retrofit endpoints the app calls, and each one returns an RxJava Observable that
 * emits the parsed response body. Most settings come in pairs on the same path: a GET that reads a
 * bean, and a POST that sends an edited bean back as the request body and gets a NormalResult.
 * Paths that start with a slash resolve against the root of the base URL's host. upload.do has no
 * leading slash, so it resolves relative to the base URL's path.
 */
package com.ralmerix.inverter.network

import com.ralmerix.inverter.bean.BatteryInfo
import com.ralmerix.inverter.bean.DemoCodeInfo
import com.ralmerix.inverter.bean.DevStatus
import com.ralmerix.inverter.bean.FaultyData
import com.ralmerix.inverter.bean.GridInfo
import com.ralmerix.inverter.bean.LoadOutputInfo
import com.ralmerix.inverter.bean.NetworkInfo
import com.ralmerix.inverter.bean.NormalResult
import com.ralmerix.inverter.bean.PVInputInfo
import com.ralmerix.inverter.bean.ShowWifiStatusInfo
import com.ralmerix.inverter.bean.StatusViewInfo
import com.ralmerix.inverter.bean.WorkInfo
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface RequestApi {

    @GET("/showInfo.do")
    fun getWifiShowInfo(): Observable<ShowWifiStatusInfo>

    /**
     * Unlike the other POSTs, this one has no Content-Type annotation, so it relies on whatever
     * header the body converter sets.
     */
    @POST("/password.do")
    fun setDemoCodeInfo(@Body params: DemoCodeInfo): Observable<NormalResult>


    @GET("/pvInput.do")
    fun getPVInputInfo(): Observable<PVInputInfo>

    /**
     * Sets the JSON content type explicitly on this POST. The setting POSTs below do the same.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/pvInput.do")
    fun setPVInputInfo(@Body params: PVInputInfo): Observable<NormalResult>


    @GET("/gridMode.do")
    fun getGridModeInfo(): Observable<GridInfo>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/gridMode.do")
    fun setGridModeInfo(@Body params: GridInfo): Observable<NormalResult>


    @GET("/workMode.do")
    fun getWorkModeInfo(): Observable<WorkInfo>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/workMode.do")
    fun setWorkModeInfo(@Body params: WorkInfo): Observable<NormalResult>

    @GET("/batteryMode.do")
    fun getBatteryModeInfo(): Observable<BatteryInfo>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/batteryMode.do")
    fun setBatteryModeInfo(@Body params: BatteryInfo): Observable<NormalResult>


    @GET("/wifi.do")
    fun getNetWorkInfo(): Observable<NetworkInfo>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/wifi.do")
    fun setNetWorkInfo(@Body params: NetworkInfo): Observable<NormalResult>


    @GET("/loadOutput.do")
    fun getLoadOutputInfo(): Observable<LoadOutputInfo>

    @GET("/faultyAlert.do")
    fun getFaultyAlertInfo(): Observable<FaultyData>

    /**
     * The names and paths are crossed here: getGeneralFlag reads devStatus.do into StatusViewInfo,
     * and getStatusInfo reads general.do into DevStatus.
     */
    @GET("/devStatus.do")
    fun getGeneralFlag(): Observable<StatusViewInfo>

    @GET("/general.do")
    fun getStatusInfo(): Observable<DevStatus>


    /**
     * Sends a multipart body that the caller builds and returns the raw ResponseBody without
     * parsing, so the caller must read and close it.
     */
    @POST("upload.do")
    fun uploadFile(@Body multipartBody: MultipartBody): io.reactivex.Observable<ResponseBody>

    /**
     * Posts a DevStatus, the same type that getStatusInfo reads, to a versioned /api/v1 path
     * instead of a .do endpoint.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/v1/setTerminalInfo")
    fun setTerminalInfo(@Body params: DevStatus): Observable<NormalResult>
}
