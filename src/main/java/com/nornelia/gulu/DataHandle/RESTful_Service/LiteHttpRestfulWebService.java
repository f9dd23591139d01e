/*
 * Sends asynchronous HTTP requests whose JSON responses LiteHttp parses into the given type and
 * passes to httpListener. Both request methods build a fresh client with the static timeouts. They
 * attach UserId and Token headers read from SharedPreferencesUtils, then the caller's headers, and
 * choose the body by method: none for GET, JSON or multipart otherwise. CombineURL is a separate
 * helper that joins path segments onto a base URL.
 */
package com.nornelia.gulu.DataHandle.RESTful_Service;

import android.content.Context;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.content.multi.MultipartBody;
import com.litesuits.http.request.param.HttpMethods;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiteHttpRestfulWebService {
    /**
     * Reassigned with a new client on every call, so it holds only the client of the most recent
     * request.
     */
    public static LiteHttp liteHttp ;
    /**
     * Connection and socket timeouts in milliseconds, 20 s each. They are static and read on each
     * call, so a change applies to all later requests.
     */
    public static int timeoutConnection = 20000,timeoutSocket = 20000;

    public static void CallWebService(Context context,HttpMethods httpMethods,String url,Map<String,String> header,Object param,Type type,HttpListener httpListener){
        liteHttp = LiteHttp.newApacheHttpClient(null);
        HttpConfig config = new HttpConfig(context);
        config.setContext(context);
        config.setTimeOut(timeoutConnection,timeoutSocket);
        liteHttp.initConfig(config);

        JsonRequest jsonRequest = new JsonRequest<>(url,type);
        jsonRequest.setMethod(httpMethods);
        jsonRequest.setHttpListener(httpListener);
        jsonRequest.setCharSet("UTF-8");
        // UserId falls back to -1 and Token to "" when no login is stored, because
        // getUserFromShared and getToken default to those values; the caller's header map is added
        // after these two.
        jsonRequest.addHeader("UserId",""+ SharedPreferencesUtils.getUserFromShared(context).getUserId());
        jsonRequest.addHeader("Token", SharedPreferencesUtils.getToken(context));
        jsonRequest.addHeader(header);
        // GET sends no body, so param is ignored; every other method serializes param into a JSON
        // body.
        if (httpMethods.equals(HttpMethods.Get)) {
            jsonRequest.addHeader("Content-Type","text/plain");
        } else {
            jsonRequest.addHeader("Content-Type", "application/json");
            jsonRequest.setHttpBody(new JsonBody(param)); //json数据
        }

        liteHttp.executeAsync(jsonRequest);
    }


    /**
     * Same flow as CallWebService, except that non-GET requests send the given multipart body,
     * such as image parts, as it is.
     */
    public static void CallWebServiceUpLoadImage(Context context,HttpMethods httpMethods,String url,Map<String,String> header,MultipartBody param,Type type,HttpListener httpListener){
        liteHttp = LiteHttp.newApacheHttpClient(null);
        HttpConfig config = new HttpConfig(context);
        config.setContext(context);
        config.setTimeOut(timeoutConnection,timeoutSocket);
        liteHttp.initConfig(config);

        JsonRequest jsonRequest = new JsonRequest<>(url,type);
        jsonRequest.setMethod(httpMethods);
        jsonRequest.setHttpListener(httpListener);
        jsonRequest.setCharSet("UTF-8");
        jsonRequest.addHeader("UserId",""+ SharedPreferencesUtils.getUserFromShared(context).getUserId());
        jsonRequest.addHeader("Token", SharedPreferencesUtils.getToken(context));
        jsonRequest.addHeader(header);
        if (httpMethods.equals(HttpMethods.Get)) {
            jsonRequest.addHeader("Content-Type","text/plain");
        } else {
            jsonRequest.addHeader("Content-Type", "multipart/form-data");
            jsonRequest.setHttpBody(param); //上传图片
        }

        liteHttp.executeAsync(jsonRequest);
    }

    /**
     * Appends each segment after a slash without trimming: base "api" with ["user","5"] gives
     * "api/user/5". An empty list returns the base unchanged, and a base ending in "/" gives a
     * double slash.
     */
    public static String CombineURL(String baseurl, List<String> path){
        String url = baseurl;
        for(int i=0;i<path.size();i++)
        {
            url += "/" + path.get(i);
        }

        return url;
    }
}
