/*
 * Sends HTTP GET and form-encoded POST requests with HttpURLConnection and returns the response
 * body as a single string. Each request first checks connectivity, then opens a connection through
 * openConnection and sets the same block of headers: LANG, sdkVersion, GAMEVERSION, machineModel
 * and sdkResourceVersion, plus DATA and SIGN in get, post and dataPost. It then applies the shared
 * charset and timeout fields and reads the body line by line. get and post do this on a background
 * thread and report through call on the UI thread, while doGet, doPost and dataPost run on the
 * caller's thread and either return the body or throw. buildGetUrl puts parameters into the query
 * string for GETs, and appendForm writes them into the POST body.
 */
package com.fenlevo.neosdk.base.http;

import com.fenlevo.neosdk.base.NEOChangeLanguage;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.callback.LVCallback;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.init.InitManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds only per-instance configuration; each request opens and disconnects its own connection, so
 * requests share no connection state.
 */
public class HttpResult {
    /**
     * Charset used both for the Accept-Charset header and for URLEncoder when encoding parameter
     * values; the readers and writers below do not receive it and use the platform default
     * charset.
     */
    private String charset = "utf-8";
    /**
     * Connect timeout in milliseconds (5 seconds), passed to setConnectTimeout before the
     * connection is opened.
     */
    private Integer Timeout = 5000;
    /**
     * Read timeout in milliseconds (10 seconds); a read that blocks longer throws a
     * SocketTimeoutException, which ends as a failure callback or a thrown exception.
     */
    private Integer socketTimeout = 10000;
    /**
     * openConnection routes through an HTTP proxy only when both this host and proxyPort are
     * non-null; if either is null the connection is direct.
     */
    private String proxyHost = null;
    private Integer proxyPort = null;



    /**
     * 在子线程中执行一个HTTP GET请求，响应内容通过callback返回
     *
     * @param url  请求的URL地址
     * @param params  请求的查询参数,可以为null
     * @param callback 结果回调，成功为1，失败为0
     */
    public void get(final String url, final Map params,final String data,final String sign,final LVCallback callback) {
        // The connectivity check runs on the caller's thread; when it fails no request is made, a
        // toast is shown and the callback still receives code 0, posted to the UI thread by call.
        if(!NeoUtils.isNetworkConnected(NeoManager.getInstance().getContext())){
            ToastHelper.toast(NeoManager.getInstance().getContext(),"poor network connection");
            call(callback,0,"poor network connection");
            return;
        }
        NeoLog.i("url:" + url + " , params:" + params);
        // All network work happens on a background thread, since Android rejects network access on
        // the main thread; the method returns at once and the result arrives only through the
        // callback.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parameters go into the query string; with params null or empty the url is
                    // used unchanged.
                    String strurl = buildGetUrl(url, params);

                    NeoLog.i("url:" + strurl);

                    URL url1 = new URL(strurl);

                    // No request method is set, so HttpURLConnection uses its default, GET.
                    HttpURLConnection conn = (HttpURLConnection) openConnection(url1);
                    conn.setRequestProperty("Accept-Charset", charset);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    // DATA and SIGN are passed through as given; this class neither computes nor
                    // checks them.
                    conn.setRequestProperty("DATA", data);
                    conn.setRequestProperty("SIGN", sign);

                    // Each header value comes from another component inside its own try block, so
                    // a failing lookup falls back to "en" or an empty string instead of aborting
                    // the request. All headers must be set before getResponseCode connects, or
                    // HttpURLConnection rejects them.
                    try{
                        conn.setRequestProperty("LANG", NEOChangeLanguage.getLanguage(NeoManager.getInstance().getContext()));
                    }catch (Exception e){
                        conn.setRequestProperty("LANG", "en");
                        NeoLog.e("setRequestProperty getLanguage Exception");
                    }

                    try {
                        NeoLog.i("getSdkVersion:"+NeoData.getInstance().getSdkVersion());
                        conn.setRequestProperty("sdkVersion", NeoData.getInstance().getSdkVersion());//getSdkVersion
                    }catch (Exception e){
                        conn.setRequestProperty("sdkVersion", "");
                        NeoLog.e("setRequestProperty getSdkVersion Exception");
                    }

                    try {
                        NeoLog.i("GAMEVERSION:" + InitManager.getInstance().getgVersion());
                        conn.setRequestProperty("GAMEVERSION", InitManager.getInstance().getgVersion());
                    } catch (Exception e) {
                        conn.setRequestProperty("GAMEVERSION", "");
                        NeoLog.e("setRequestProperty GAMEVERSION Exception");
                    }

                    try{
                        NeoLog.i("getDeviceName:"+NeoUtils.getDeviceName());
                        conn.setRequestProperty("machineModel", NeoUtils.getDeviceName());
                    }catch (Exception e){
                        conn.setRequestProperty("machineModel", "");
                        NeoLog.e("setRequestProperty getDeviceName Exception");
                    }

                    try{
                        NeoLog.i("getSdkResourceVersion:"+NeoData.getInstance().getSdkResourceVersion());
                        conn.setRequestProperty("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    }catch (Exception e){
                        conn.setRequestProperty("sdkResourceVersion", "");
                        NeoLog.e("setRequestProperty getSdkResourceVersion Exception ");
                    }

                    // Timeouts are set here, before getResponseCode below opens the connection, so
                    // they apply to this request.
                    conn.setConnectTimeout(Timeout);
                    conn.setReadTimeout(socketTimeout);

                    StringBuffer resultBuffer = new StringBuffer();
                    String tempLine = null;

                    // getResponseCode sends the request and waits for the status line. Any status
                    // of 300 or above counts as failure; for example a 404 throws "HTTP Request is
                    // not success, Response code is 404", which the outer catch passes to the
                    // callback with code 0.
                    if (conn.getResponseCode() >= 300) {
                        NeoLog.e("HTTP Request is not success, Response code is " + conn.getResponseCode());
                        // The connection is disconnected here because on this path the inner
                        // finally block below is never reached.
                        conn.disconnect();
                        throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
                    }

                    InputStream is = null;
                    InputStreamReader isr = null;
                    BufferedReader reader = null;

                    try {
                        is = conn.getInputStream();
                        NeoLog.i("stream:"+is);
                        isr = new InputStreamReader(is);
                        reader = new BufferedReader(isr);

                        // readLine strips line terminators, so a multi-line body comes back as one
                        // string with its line breaks removed; for "a\nb" the result is "ab".
                        while ((tempLine = reader.readLine()) != null) {
                            resultBuffer.append(tempLine);
                        }
                    }catch (Exception e) {
                        // A read failure is rethrown with the original message appended, and the
                        // finally block still closes the streams before the outer catch reports
                        // code 0.
                        NeoLog.e("HTTP Request is not success, Exception is " + conn.getResponseCode());
                        throw new Exception("HTTP Request is not success, Exception  is " + e.getMessage());

                    } finally {

                        // Streams are closed from the outermost wrapper inward and the connection
                        // is disconnected last; closing an already closed stream has no effect, so
                        // the repeated closes do no harm.
                        if (reader != null) {
                            reader.close();
                        }

                        if (isr != null) {
                            isr.close();
                        }

                        if (is != null) {
                            is.close();
                        }

                        if (conn != null) {
                            conn.disconnect();
                        }

                    }
                    // Reached only when the status was below 300 and the whole body was read; an
                    // empty body still gives code 1 with an empty string.
                    call(callback,1,resultBuffer.toString());

                }catch (Exception e){
                    // Catches every failure of the request, including a malformed url from new
                    // URL, and reports code 0 with the exception's message, which may be null.
                    NeoLog.i("doGet Exception:"+e.getLocalizedMessage());
                    call(callback,0,e.getLocalizedMessage());
                }
            }
        } );
    }

    /**
     * Delivers a result on the UI thread through the manager context's runOnUiThread, so callbacks
     * from get and post may touch views; code is 1 for success and 0 for failure.
     */
    private void call(final LVCallback callback, final int code, final String str) {
        NeoManager.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NeoLog.i("do callback str:" + str);
                callback.call(code, str);
            }
        });
    }

    /**
     * Asynchronous form POST: parameters are URL-encoded into the request body, DATA and SIGN
     * travel as headers, and the result reaches the callback on the UI thread as code 1 with the
     * body or code 0 with an error message.
     */
    public void post(final String url, final Map params,final String data,final String sign,final LVCallback callback) {
        if(!NeoUtils.isNetworkConnected(NeoManager.getInstance().getContext())){
            ToastHelper.toast(NeoManager.getInstance().getContext(),"poor network connection");
            call(callback,0,"poor network connection");
            return;
        }

        NeoLog.i("url:" + url + " , params:" + params);
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // With params null the body stays empty and an empty POST is sent.
                    StringBuffer param = new StringBuffer();

                    if(params!=null){
                        appendForm(param, params);

                        // The log shows the parameters in query form only for reading; they are
                        // sent in the body, not in the url.
                        NeoLog.i("url post:" + url+"?"+param.toString());
                    }

                    URL url1 = new URL(url);

                    HttpURLConnection conn = (HttpURLConnection) openConnection(url1);
                    // setDoOutput(true) lets getOutputStream below open a request body;
                    // setUseCaches(false) keeps a cached response from being returned for the
                    // POST.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("Accept-Charset", charset);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("DATA", data);
                    conn.setRequestProperty("SIGN", sign);
                    try{
                        conn.setRequestProperty("LANG", NEOChangeLanguage.getLanguage(NeoManager.getInstance().getContext()));
                    }catch (Exception e){
                        conn.setRequestProperty("LANG", "en");
                        NeoLog.e("setRequestProperty getLanguage Exception");
                    }

                    try {
                        NeoLog.i("getSdkVersion:"+NeoData.getInstance().getSdkVersion());
                        conn.setRequestProperty("sdkVersion", NeoData.getInstance().getSdkVersion());//getSdkVersion
                    }catch (Exception e){
                        conn.setRequestProperty("sdkVersion", "");
                        NeoLog.e("setRequestProperty getSdkVersion Exception");
                    }

                    try {
                        NeoLog.i("GAMEVERSION:" + InitManager.getInstance().getgVersion());
                        conn.setRequestProperty("GAMEVERSION", InitManager.getInstance().getgVersion());
                    } catch (Exception e) {
                        conn.setRequestProperty("GAMEVERSION", "");
                        NeoLog.e("setRequestProperty GAMEVERSION Exception");
                    }

                    try{
                        NeoLog.i("getDeviceName:"+NeoUtils.getDeviceName());
                        conn.setRequestProperty("machineModel", NeoUtils.getDeviceName());
                    }catch (Exception e){
                        conn.setRequestProperty("machineModel", "");
                        NeoLog.e("setRequestProperty getDeviceName Exception");
                    }

                    try{
                        NeoLog.i("getSdkResourceVersion:"+NeoData.getInstance().getSdkResourceVersion());
                        conn.setRequestProperty("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    }catch (Exception e){
                        conn.setRequestProperty("sdkResourceVersion", "");
                        NeoLog.e("setRequestProperty getSdkResourceVersion Exception ");
                    }

                    conn.setConnectTimeout(Timeout);
                    conn.setReadTimeout(socketTimeout);
                    StringBuffer resultBuffer = new StringBuffer();
                    String tempLine = null;

                    // All streams start null so the finally block closes only those that were
                    // actually opened before a failure.
                    OutputStream os =null;
                    OutputStreamWriter osw = null;
                    InputStream is=null;
                    InputStreamReader isr = null;
                    BufferedReader reader = null;

                    try {

                        // getOutputStream opens the connection, so the headers and timeouts above
                        // must already be set by this point.
                        os = conn.getOutputStream();
                        osw = new OutputStreamWriter(os);
                        osw.write(param.toString());
                        // The body is flushed before getResponseCode so the server receives the
                        // full form before the status is read.
                        osw.flush();

                        // Unlike get, this status check sits inside the try, so the catch below
                        // wraps its message a second time; a 500 reaches the callback as "HTTP
                        // Request is not success, Exception  is HTTP Request is not success,
                        // Response code is 500".
                        if (conn.getResponseCode() >= 300) {
                            NeoLog.e("HTTP Request is not success, Response code is " + conn.getResponseCode());
                            throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
                        }

                        is = conn.getInputStream();
                        isr = new InputStreamReader(is);

                        reader = new BufferedReader(isr);

                        while ((tempLine = reader.readLine()) != null) {
                            resultBuffer.append(tempLine);
                        }

                    }catch (Exception e) {
                        NeoLog.e("HTTP Request is not success, Exception is " + conn.getResponseCode());
                        throw new Exception("HTTP Request is not success, Exception  is " + e.getMessage());

                    } finally {

                        if (osw != null) {
                            osw.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }

                        if (isr != null) {
                            isr.close();
                        }

                        if (is != null) {
                            is.close();
                        }

                        if (conn != null) {
                            conn.disconnect();
                        }

                    }

                    // Runs only after the try above completed without throwing, so code 1 always
                    // carries a fully read body.
                    call(callback,1,resultBuffer.toString());

                }catch (Exception e){
                    NeoLog.i("doPost Exception:"+e.getLocalizedMessage());
                    call(callback,0,e.getLocalizedMessage());
                }
            }
        } );
    }
    /**
     * 执行一个HTTP GET请求，返回请求响应的HTML
     * @param url  请求的URL地址
     * @param params  请求的查询参数,可以为null
     * @return 返回请求响应的HTML
     * @throws Exception
     */
    public String doGet(String url, Map<String, Object> params) throws Exception {
        // With no network the method shows a toast and returns an empty string instead of
        // throwing, so an empty result can mean either no network or an empty response body.
        if(!NeoUtils.isNetworkConnected(NeoManager.getInstance().getContext())){
            ToastHelper.toast(NeoManager.getInstance().getContext(),"poor network connection");
            return "";
        }

        // Synchronous GET that runs on the caller's thread, which on Android must not be the main
        // thread. It sends no DATA or SIGN headers, unlike get.
        String strurl = buildGetUrl(url, params);

        NeoLog.i("url:" + strurl);

        URL url1 = new URL(strurl);

        HttpURLConnection conn = (HttpURLConnection) openConnection(url1);
        conn.setRequestProperty("Accept-Charset", charset);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        try{
            conn.setRequestProperty("LANG", NEOChangeLanguage.getLanguage(NeoManager.getInstance().getContext()));
        }catch (Exception e){
            conn.setRequestProperty("LANG", "en");
            NeoLog.e("setRequestProperty getLanguage Exception");
        }

        try {
            NeoLog.i("getSdkVersion:"+NeoData.getInstance().getSdkVersion());
            conn.setRequestProperty("sdkVersion", NeoData.getInstance().getSdkVersion());//getSdkVersion
        }catch (Exception e){
            conn.setRequestProperty("sdkVersion", "");
            NeoLog.e("setRequestProperty getSdkVersion Exception");
        }
        try{
            NeoLog.i("getDeviceName:"+NeoUtils.getDeviceName());
            conn.setRequestProperty("machineModel", NeoUtils.getDeviceName());
        }catch (Exception e){
            conn.setRequestProperty("machineModel", "");
            NeoLog.e("setRequestProperty getDeviceName Exception");
        }
        try {
            NeoLog.i("GAMEVERSION:" + InitManager.getInstance().getgVersion());
            conn.setRequestProperty("GAMEVERSION", InitManager.getInstance().getgVersion());
        } catch (Exception e) {
            conn.setRequestProperty("GAMEVERSION", "");
            NeoLog.e("setRequestProperty GAMEVERSION Exception");
        }

        try{
            NeoLog.i("getSdkResourceVersion:"+NeoData.getInstance().getSdkResourceVersion());
            conn.setRequestProperty("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
        }catch (Exception e){
            conn.setRequestProperty("sdkResourceVersion", "");
            NeoLog.e("setRequestProperty getSdkResourceVersion Exception ");
        }

        conn.setConnectTimeout(Timeout);
        conn.setReadTimeout(socketTimeout);

        StringBuffer resultBuffer = new StringBuffer();
        String tempLine = null;

        // A status of 300 or above throws here with the status in the message and is not wrapped,
        // since this check lies outside the inner try.
        if (conn.getResponseCode() >= 300) {
            NeoLog.e("HTTP Request is not success, Response code is " + conn.getResponseCode());
            conn.disconnect();
            throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
        }

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try {
            is = conn.getInputStream();
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);

            while ((tempLine = reader.readLine()) != null) {
                resultBuffer.append(tempLine);
            }

        }catch (Exception e) {
            NeoLog.e("HTTP Request is not success, Exception is " + conn.getResponseCode());
            throw new Exception("HTTP Request is not success, Exception  is " + e.getMessage());

        } finally {

            if (reader != null) {
                reader.close();
            }

            if (isr != null) {
                isr.close();
            }

            if (is != null) {
                is.close();
            }

            if (conn != null) {
                conn.disconnect();
            }

        }

        // The body is returned with its line breaks removed, because readLine drops them.
        return resultBuffer.toString();
    }

    /**
     * 执行一个HTTP POST请求，返回请求响应的HTML
     * @param url    请求的URL地址
     * @param params 请求的查询参数,可以为null
     * @return 返回请求响应的HTML
     * @throws Exception
     */
    public String doPost(String url, Map params) throws Exception {
        // Synchronous form POST without DATA or SIGN headers; it returns an empty string when
        // there is no network and throws on a failing status or an I/O error.
        if(!NeoUtils.isNetworkConnected(NeoManager.getInstance().getContext())){
            ToastHelper.toast(NeoManager.getInstance().getContext(),"poor network connection");
            return "";
        }

        StringBuffer param = new StringBuffer();

        if(params!=null){
            appendForm(param, params);

            NeoLog.i("url:" + url+"?"+param.toString());
        }

        URL url1 = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) openConnection(url1);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");

        conn.setRequestProperty("Accept-Charset", charset);
        try{
            conn.setRequestProperty("LANG", NEOChangeLanguage.getLanguage(NeoManager.getInstance().getContext()));
        }catch (Exception e){
            conn.setRequestProperty("LANG", "en");
            NeoLog.e("setRequestProperty getLanguage Exception");
        }

        try {
            NeoLog.i("getSdkVersion:"+NeoData.getInstance().getSdkVersion());
            conn.setRequestProperty("sdkVersion", NeoData.getInstance().getSdkVersion());//getSdkVersion
        }catch (Exception e){
            conn.setRequestProperty("sdkVersion", "");
            NeoLog.e("setRequestProperty getSdkVersion Exception");
        }
        try {
            NeoLog.i("GAMEVERSION:" + InitManager.getInstance().getgVersion());
            conn.setRequestProperty("GAMEVERSION", InitManager.getInstance().getgVersion());
        } catch (Exception e) {
            conn.setRequestProperty("GAMEVERSION", "");
            NeoLog.e("setRequestProperty GAMEVERSION Exception");
        }
        try{
            NeoLog.i("getDeviceName:"+NeoUtils.getDeviceName());
            conn.setRequestProperty("machineModel", NeoUtils.getDeviceName());
        }catch (Exception e){
            conn.setRequestProperty("machineModel", "");
            NeoLog.e("setRequestProperty getDeviceName Exception");
        }

        try{
            NeoLog.i("getSdkResourceVersion:"+NeoData.getInstance().getSdkResourceVersion());
            conn.setRequestProperty("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
        }catch (Exception e){
            conn.setRequestProperty("sdkResourceVersion", "");
            NeoLog.e("setRequestProperty getSdkResourceVersion Exception ");
        }

        // Content-Type is set after the other headers, which still works because any header set
        // before getOutputStream connects is sent.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setConnectTimeout(Timeout);
        conn.setReadTimeout(socketTimeout);
        StringBuffer resultBuffer = new StringBuffer();
        String tempLine = null;

        OutputStream os =null;
        OutputStreamWriter osw = null;
        InputStream is=null;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try {

            os = conn.getOutputStream();
            osw = new OutputStreamWriter(os);
            osw.write(param.toString());
            osw.flush();

            // As in post, a failing status is thrown inside the try, so the caller sees it wrapped
            // by the catch below.
            if (conn.getResponseCode() >= 300) {
                NeoLog.e("HTTP Request is not success, Response code is " + conn.getResponseCode());
                throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
            }

            is = conn.getInputStream();
            isr = new InputStreamReader(is);

            reader = new BufferedReader(isr);

            while ((tempLine = reader.readLine()) != null) {
                resultBuffer.append(tempLine);
            }

        }catch (Exception e) {
            NeoLog.e("HTTP Request is not success, Exception is " + conn.getResponseCode());
            throw new Exception("HTTP Request is not success, Exception  is " + e.getMessage());

        } finally {

            if (osw != null) {
                osw.close();
            }
            if (os != null) {
                os.close();
            }
            if (reader != null) {
                reader.close();
            }

            if (isr != null) {
                isr.close();
            }

            if (is != null) {
                is.close();
            }

            if (conn != null) {
                conn.disconnect();
            }

        }
        NeoLog.i("resultBuffer.toString():"+resultBuffer.toString());
        return resultBuffer.toString();
    }

    /**
     * Synchronous form POST that sends DATA and SIGN headers like post but returns the body to the
     * caller. It has no catch block, so a failing status or an I/O error propagates with its
     * original message after the finally block closes the streams.
     */
    public String dataPost(String url, Map params,final String data,final String sign) throws Exception {
        if(!NeoUtils.isNetworkConnected(NeoManager.getInstance().getContext())){
            ToastHelper.toast(NeoManager.getInstance().getContext(),"poor network connection");
            return "";
        }

        NeoLog.i("url:" + url + " , params:" + params);
        StringBuffer param = new StringBuffer();
        if(params!=null){
            appendForm(param, params);

            NeoLog.i("url post:" + url+"?"+param.toString());

        }

        URL url1 = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) openConnection(url1);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");

        conn.setRequestProperty("Accept-Charset", charset);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("DATA", data);
        conn.setRequestProperty("SIGN", sign);
        try{
            conn.setRequestProperty("LANG", NEOChangeLanguage.getLanguage(NeoManager.getInstance().getContext()));
        }catch (Exception e){
            conn.setRequestProperty("LANG", "en");
            NeoLog.e("setRequestProperty getLanguage Exception");
        }
        try {
            NeoLog.i("GAMEVERSION:" + InitManager.getInstance().getgVersion());
            conn.setRequestProperty("GAMEVERSION", InitManager.getInstance().getgVersion());
        } catch (Exception e) {
            conn.setRequestProperty("GAMEVERSION", "");
            NeoLog.e("setRequestProperty GAMEVERSION Exception");
        }
        try {
            NeoLog.i("getSdkVersion:"+NeoData.getInstance().getSdkVersion());
            conn.setRequestProperty("sdkVersion", NeoData.getInstance().getSdkVersion());//getSdkVersion
        }catch (Exception e){
            conn.setRequestProperty("sdkVersion", "");
            NeoLog.e("setRequestProperty getSdkVersion Exception");
        }
        try{
            NeoLog.i("getDeviceName:"+NeoUtils.getDeviceName());
            conn.setRequestProperty("machineModel", NeoUtils.getDeviceName());
        }catch (Exception e){
            conn.setRequestProperty("machineModel", "");
            NeoLog.e("setRequestProperty getDeviceName Exception");
        }

        try{
            NeoLog.i("getSdkResourceVersion:"+NeoData.getInstance().getSdkResourceVersion());
            conn.setRequestProperty("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
        }catch (Exception e){
            conn.setRequestProperty("sdkResourceVersion", "");
            NeoLog.e("setRequestProperty getSdkResourceVersion Exception ");
        }

        conn.setConnectTimeout(Timeout);
        conn.setReadTimeout(socketTimeout);
        StringBuffer resultBuffer = new StringBuffer();
        String tempLine = null;

        OutputStream os =null;
        OutputStreamWriter osw = null;
        InputStream is=null;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try {

            os = conn.getOutputStream();
            osw = new OutputStreamWriter(os);
            osw.write(param.toString());
            osw.flush();

            // With no catch in between, the caller receives exactly "HTTP Request is not success,
            // Response code is " followed by the status.
            if (conn.getResponseCode() >= 300) {
                NeoLog.e("HTTP Request is not success, Response code is " + conn.getResponseCode());
                throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
            }

            is = conn.getInputStream();
            isr = new InputStreamReader(is);

            reader = new BufferedReader(isr);

            while ((tempLine = reader.readLine()) != null) {
                resultBuffer.append(tempLine);
            }

        } finally {

            if (osw != null) {
                osw.close();
            }
            if (os != null) {
                os.close();
            }
            if (reader != null) {
                reader.close();
            }

            if (isr != null) {
                isr.close();
            }

            if (is != null) {
                is.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        // The body is returned with line breaks removed; an empty body gives an empty string.
        return resultBuffer.toString();
    }

    /**
     * 把参数按 key=value&... 拼进表单，值做 URL 编码，null 值为空串
     */
    private void appendForm(StringBuffer param, Map params) throws IOException {
        // Pairs follow the map's key iteration order and are joined with "&", with none after the
        // last pair; an empty map leaves param empty.
        for (Iterator it = params.keySet().iterator(); it.hasNext();) {

            // Every key must be a String or the cast throws ClassCastException; keys are appended
            // without URL encoding, so a key containing "&" or "=" alters how the form splits into
            // pairs.
            String key = (String) it.next();
            String value = "";

            // A null value becomes an empty string here, so {a=null} gives "a=", whereas
            // buildGetUrl turns a null value into the text "null".
            if(params.get(key)!=null){
                value += params.get(key);
            }

            // Only the value is encoded, using the charset field; for {name="a b", tag="x&y"} the
            // form is "name=a+b&tag=x%26y".
            param.append(key).append("=").append(URLEncoder.encode(value, charset));
            if(it.hasNext()){
                param.append("&");
            }
        }
    }

    /**
     * 开始打开URL链接,返回Connection：无代理或有代理
     */
    private URLConnection openConnection(URL url) throws IOException {

        // Both host and port must be set; this is an HTTP proxy, so the request goes to it instead
        // of directly to the url's host.
        if (proxyHost != null && proxyPort != null) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            return url.openConnection(proxy);

        }

        return url.openConnection();
    }

    /**
     * 将查询参数与URL组装成一个带查询参数的URL地址.
     */
    private String buildGetUrl(String url, Map<String, Object> params) throws IOException {

        // A null or empty map leaves the url unchanged.
        if (params != null && params.size() != 0) {

            StringBuffer sb = new StringBuffer();
            sb.append(url);
            int i = 0;

            for (String key : params.keySet()) {

                if (i == 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }

                // String.valueOf turns a null value into "null" before encoding; keys are not
                // encoded.
                sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), charset));
                i++;
            }

            url = sb.toString();

        }

        return url;

    }

}
