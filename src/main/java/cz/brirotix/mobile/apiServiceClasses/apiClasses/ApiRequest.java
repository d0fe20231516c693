/*
 * Performs one HTTPS request as a Callable, so it can run off the main thread. call opens the
 * connection, and configureConnection sets timeouts, the method and the device and session headers
 * taken from AppData. An optional body is then written as UTF-8. Next, the x-user-state-data
 * response header and the body text are read, and the header is parsed by Gson into UserStateData
 * inside an ApiResponse. An IOException while opening, writing or connecting makes call return
 * null. A failure reading the body only leaves responseData null.
 */
package cz.brirotix.mobile.apiServiceClasses.apiClasses;

import com.google.gson.Gson;

import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public class ApiRequest implements Callable<ApiResponse> {
    private String requestUrl = null;
    /**
     * method defaults to GET, and a null postData means no request body is written.
     */
    private String method = "GET",postData = null, debugInfo;

    public ApiRequest(String url,String debugInfo){
        this.requestUrl = url;
        this.debugInfo = debugInfo;
    }
    /**
     * A non-null postData switches the connection to output, but the method is used exactly as
     * passed in and is not forced to POST.
     */
    public ApiRequest(String url,String method,String postData,String debugInfo){
        this.requestUrl = url;
        this.method = method;
        this.postData = postData;
        this.debugInfo = debugInfo;
    }

    @Override
    public ApiResponse call() {
        try {
            URL url = new URL(requestUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            // Headers must be set before the body is written, because getOutputStream connects
            // implicitly and further header changes would then fail.
            configureConnection(conn,debugInfo,method);
            if (postData != null) {
                conn.setDoOutput(true);
                configureConnectionPostData(conn, postData);
            }
            conn.connect();

            // Reading the headers makes the connection fetch the response, so the body read that
            // follows uses the same response.
            String userStateDataStr = getUserStateData(conn);
            String responseData = getResponseData(conn);

            conn.disconnect();
            // Gson returns null for a null string, so a response without the x-user-state-data
            // header yields a null userStateData.
            UserStateData userStateData = new Gson().fromJson(userStateDataStr,UserStateData.class);
            return new ApiResponse(userStateData,responseData);
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both the connect and read timeouts are 20000 ms, 20 seconds each. If setRequestMethod throws
     * ProtocolException, the exception is caught, and the connection keeps its default GET.
     */
    void configureConnection(HttpsURLConnection conn, String debugInfo,String method){
        try{
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod(method);
            conn.setInstanceFollowRedirects(true);
        }catch (ProtocolException e){
            e.printStackTrace();
        }
        // Every request carries the same device and session headers read from AppData at call
        // time, so a value such as pnToken reflects whatever AppData holds at that moment.
        conn.setRequestProperty("debugInfo",debugInfo);
        conn.setRequestProperty("pnToken", AppData.getInstance().getPnToken());
        conn.setRequestProperty("platform", AppData.getInstance().getPlatform());
        conn.setRequestProperty("deviceType", AppData.getInstance().getDeviceType());
        conn.setRequestProperty("deviceLocale", AppData.getInstance().getDeviceLocale());
        conn.setRequestProperty("osVersion", AppData.getInstance().getDeviceOsVersion());
        conn.setRequestProperty("deviceUID", AppData.getInstance().getDeviceUID());
        conn.setRequestProperty("appVersion", AppData.getInstance().getAppVersion());
        conn.setRequestProperty("codeVersion", AppData.getInstance().getAppVersionCode());
        conn.setRequestProperty("User-Agent", AppData.getInstance().getUserAgent());
        conn.setRequestProperty("sid", AppData.getInstance().getSID());

        conn.setRequestProperty("Cookie", AppData.getInstance().getCookie());
    }
    /**
     * Throws IOException to call, which then returns null instead of reading a response.
     */
    public void configureConnectionPostData(HttpsURLConnection conn, String postData) throws IOException{
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(postData);

        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Returns the raw x-user-state-data header value, or null when the server did not send it.
     */
    String getUserStateData(HttpsURLConnection conn){
        Map<String, List<String>> map = conn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String temp = "";
            for (String value:entry.getValue()) {
                temp+=value+",";
            }
        }
        String userStateData =conn.getHeaderField("x-user-state-data");
        return userStateData;
    }

    /**
     * getInputStream throws for HTTP error statuses, so an error response returns null here and is
     * logged with the request URL.
     */
    String getResponseData(HttpsURLConnection conn){
        try{
            InputStream in = conn.getInputStream();
            BufferedInputStream readerBuff = new BufferedInputStream(in);

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            // this is storage overwritten on each iteration with bytes
            int bufferSize = 5000;
            byte[] buffer = new byte[bufferSize];

            // we need to know how may bytes were read to write them to the byteBuffer
            int len = 0;
            // read may return fewer bytes than bufferSize. Only len bytes are copied, so a
            // 12000-byte body arrives as 5000, 5000 and 2000 bytes before read returns -1.
            while ((len = readerBuff.read(buffer, 0, bufferSize)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            // and then we can return your byte array.

            String jsonData = new String(byteBuffer.toByteArray());
            return jsonData;
        }catch (IOException e){
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(),"[RESPONSE] [ERROR] [PARSING DATA] when parsing data from connection to url "
                    +conn.getURL().toString()+" | Error : "+e.toString());
        }
        return null;
    }




}
