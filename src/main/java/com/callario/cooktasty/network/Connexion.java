/*
 * Sends form-encoded POST requests to a recipe API through Retrofit over OkHttp, and turns raw
 * responses into text. The constructor builds one RestAdapter with 15-second read and connect
 * timeouts and a Gson converter. Each request method creates its service from that adapter and
 * returns at once, and Retrofit later hands the raw Response to the caller's callback. readResult
 * turns such a response body into a String.
 */
package com.callario.cooktasty.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class Connexion {

    /**
     * Read once when the class loads, so the cooktasty.api_url system property must be set before
     * then to replace the default endpoint.
     */
    public static final String API_URL = System.getProperty("cooktasty.api_url", "http://recipes.example/tasty/");
    Context context;
    RestAdapter restAdapter;
    Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd")
            .create();
    OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Posts the fixed value "a" in the test field. The callback receives the raw Response, which
     * readResult can turn into text.
     */
    public void loadRecipesRequest(final Callback<Response> callback) {
        GetAllRecipesService getAllRecipesService = restAdapter.create(GetAllRecipesService.class);
        getAllRecipesService.get("a",callback);
    }

    public Connexion() {
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(okHttpClient))
                .build();
    }

    public void sendErrorRequest(String error, final Callback<Response> callBack){
        SendErrorService service = restAdapter.create(SendErrorService.class);
        service.send(error,callBack);
    }

    public interface GetAllRecipesService{
        @FormUrlEncoded
        @POST("/getAllRecipes.php")
        void get(@Field("test") String val,Callback<Response> callBack);
    }

    public interface SendErrorService {
        @FormUrlEncoded
        @POST("/save_error_bitcoin.php")
        void send(@Field("error") String error, Callback<Response> callBack);
    }

    /**
     * Joins the body's lines with no separator, so line breaks are lost. If reading fails, the
     * stack trace is printed and the text read up to that point is returned, which may be empty.
     */
    public String readResult(Response result){
        // Read the body line by line.
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        // Get input stream and create BufferedReader
        try {
            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
            String line;
            // Read data and create string
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
