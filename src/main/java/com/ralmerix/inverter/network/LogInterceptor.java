/*
 * OkHttp interceptor that lets the call proceed and then logs the request line and the response
 * body with the elapsed time under the okHttp tag. Reading the body consumes it, so the response
 * is rebuilt around the buffered bytes before it is returned.
 */
package com.ralmerix.inverter.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LogInterceptor implements Interceptor {

    public String TAG = "okHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long startMs = System.currentTimeMillis();
        // Times the whole downstream call in milliseconds.
        Response response = chain.proceed(chain.request());

        long elapsedMs = System.currentTimeMillis() - startMs;
        ResponseBody responseBody = response.body();
        MediaType contentType = responseBody.contentType();
        // bytes() reads the whole body into memory and consumes it; this array is what the rebuilt
        // response below carries on to the caller.
        byte[] byteArr = responseBody.bytes();


        Log.i(TAG, "\n");
        Log.i(TAG, "----------Start----------------");
        String requestString = request.toString();

        // Request descriptions longer than that are cut to their first 1024 characters.
        if(requestString.length() < 1024){
            Log.i(TAG, "| " + requestString);
        }else {
            Log.i(TAG, "| " + requestString.substring(0,1024));
        }

        // Bodies under 20480 bytes are printed as text in the platform default charset; larger
        // ones only log their length.
        if (byteArr.length < 20*1024) {
            Log.i(TAG, "| Response:" + new String(byteArr));
        }else {
            Log.i(TAG, "| Response length:" + byteArr.length);
        }

        Log.i(TAG, "----------End:" + elapsedMs + "毫秒----------");

        return response.newBuilder().body(ResponseBody.create(contentType, byteArr)).build();
    }

    private String bodyToString(final Request request) {

        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "error";
        }
    }
}
