package com.ralmerix.inverter.network.download;

public interface JsDownloadListener {

    /**
     * 开始下载
     *
     * @param filename    文件名字
     * @param contentLength 文件长度
     */
    void onStartDownload(String filename , long contentLength);

    /**
     * 下载进度
     *
     * @param progress
     */
    void onProgress(int progress);


    /**
     * 下载成功
     */
    void onSuccess();


    /**
     * Called when the download fails, with an error message.
     */
    void onFail(String errorInfo);


}
