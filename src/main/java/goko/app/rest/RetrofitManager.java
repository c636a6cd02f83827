/*
 * Wraps one Retrofit client for the store's REST API and turns each request into an asynchronous
 * call. getInstance must be called first. It reloads the shared user id from the default
 * preferences and throws when the device is offline. Otherwise it lazily builds the single
 * instance, whose constructor sets up OkHttp body logging, lenient Gson and the RestService proxy.
 * Each request method then adds the fixed store id, and for most calls the cached user id, and
 * hands the call to the caller's RetrofitCallBack through enqueue.
 */
package goko.app.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import goko.app.Options;
import goko.app.model.App;
import goko.app.restcontent.ContentAppInfo;
import goko.app.restcontent.ContentApps;
import goko.app.restcontent.ContentCategories;
import goko.app.restcontent.ContentDevs;
import goko.app.restcontent.ContentInfo;
import goko.app.restcontent.ContentMain;
import goko.app.restcontent.ContentStart;
import goko.app.restcontent.ContentSuggestion;
import goko.app.restcontent.ContentTranslations;
import goko.app.util.CustomException;
import goko.app.util.Device;
import goko.app.util.LogHelper;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static final String API_ENDPOINT = "https://appstore.example/appinfo/v16/";
    /**
     * Sent with every request this class builds, whatever the caller passes.
     */
    private static final int GOKO_ID = 5;
    /**
     * Shared by the request methods. It is reloaded from preferences on each getInstance call and
     * is 0 when no user id has been stored.
     */
    private static int userId;
    private final RestService mRestService;
    /**
     * Created by the first getInstance call that passes the connectivity check, then reused for
     * the life of the process.
     */
    public static RetrofitManager retrofitManager = null;
    public static Retrofit mRetrofit = null;
    private static SharedPreferences preferences;

    public RetrofitManager() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of every request and response.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(API_ENDPOINT)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // Retrofit generates the RestService implementation from its annotated interface, and
        // every request method below goes through this proxy.
        mRestService = mRetrofit.create(RestService.class);
    }

    public static RetrofitManager getInstance(Context context) throws CustomException {
        preferences = PreferenceManager.getDefaultSharedPreferences(
                context);
        // This is read before the connectivity check and before the instance exists. Even a call
        // that then throws still updates the user id that later requests send.
        userId = preferences.getInt("userId", 0);
        // An offline device gets a CustomException instead of an instance, so no request method
        // can be reached until the device is connected.
        if (!new Device(context).isConnectedToInternet()) {
            throw new CustomException("not connected to internet");
        }
        if(retrofitManager == null){
            retrofitManager = new RetrofitManager();
        }
        return retrofitManager;
    }

    public void getApps(Options options, String locale, RetrofitCallBack<ContentApps> callBack) {
        Call<ContentApps> call = mRestService.getApps(
                GOKO_ID, options.getAppType(), options.getSpecial(), options.isSpecialOnly(), options.getDevice(),
                options.getCategoryId(), options.isSearch(), options.getSearchText(), options.getDevId(),
                options.getPrice(), options.getRating(), options.getRatingCount(),
                options.getSortBy(), options.getSortOrder(), options.getAppIdLast(), options.getMysqlLimit(),
                options.getMysqlCountLimit(),
                userId, locale
        );
        // enqueue returns at once. The request runs in the background, and callBack later receives
        // either the parsed ContentApps or the failure.
        call.enqueue(callBack);
    }


    public void getApp(int idApp, String locale, RetrofitCallBack<ContentAppInfo> callBack) {
        Call<ContentAppInfo> call = mRestService.getApp(idApp, GOKO_ID, locale);
        call.enqueue(callBack);
    }

    /**
     * The userId argument is sent here, not the cached static field used by the other methods.
     */
    public void getCategories(int type, int userId, int device, int special, String locale, RetrofitCallBack<ContentCategories> callBack) {
        Call<ContentCategories> call = mRestService.getCategories(GOKO_ID, type, device, special, userId, locale);
        call.enqueue(callBack);
    }

    public void getMain(int device, int idNewsLast, String locale, RetrofitCallBack<ContentMain> callBack) {
        Call<ContentMain> call = mRestService.getMain(GOKO_ID, device, userId, idNewsLast, locale);
        // Each query parameter is written to the debug log under the shared tag before the call is
        // queued.
        LogHelper logHelper = new LogHelper();
        logHelper.info("local",locale);
        logHelper.info("gokoId", String.valueOf(GOKO_ID));
        logHelper.info("userId", String.valueOf(userId));
        logHelper.info("idNewsLast", String.valueOf(idNewsLast));
        call.enqueue(callBack);
    }

    public void addSuggestion(String packageId, String androidId, String locale, RetrofitCallBack<ContentSuggestion> callBack) {
        Call<ContentSuggestion> call = mRestService.addSuggestion(packageId, androidId, GOKO_ID, locale);
        call.enqueue(callBack);
    }

    public void getFavos(String appIds, String locale, RetrofitCallBack<ContentApps> callBack) {
        Call<ContentApps> call = mRestService.getAppsFavo(appIds, GOKO_ID, locale);
        call.enqueue(callBack);
    }

    public void getStartInfo(String deviceId, int androidSdk, int versionCode, String locale, int lastAppId, RetrofitCallBack<ContentStart> callBack) {
        Call<ContentStart> call = mRestService.getStartInfo(userId, deviceId, GOKO_ID, androidSdk, versionCode, locale, lastAppId);
        call.enqueue(callBack);
    }


    public void getStartUser(String deviceId, int androidSdk, int versionCode, String locale, String device, String density, RetrofitCallBack<ContentStart> callBack) {
        Call<ContentStart> call = mRestService.getStartUser(deviceId, GOKO_ID, androidSdk, versionCode, locale, device, density);
        call.enqueue(callBack);
    }


    public void setFcmToken(String clToken, int idTimeOffset, RetrofitCallBack<JsonObject> callBack) {
        Call<JsonObject> call = mRestService.setFcmToken(userId, GOKO_ID, clToken, idTimeOffset);
        call.enqueue(callBack);
    }

    public void sendApps(String deviceId, List<App> myApps, RetrofitCallBack<JsonObject> callBack) {
        Gson gson = new Gson();
        // The whole app list is serialized into one JSON string and sent as a single parameter. An
        // empty list becomes "[]".
        String appListJson = gson.toJson(myApps);
        Call<JsonObject> call = mRestService.sendApps(deviceId, GOKO_ID, appListJson);
        call.enqueue(callBack);
    }

    public void getDevs(int device, String locale, RetrofitCallBack<ContentDevs> callBack) {
        Call<ContentDevs> call = mRestService.getDevs(GOKO_ID, device, locale);
        call.enqueue(callBack);
    }

    public void getTranslationInfo(String locale, RetrofitCallBack<ContentTranslations> callBack) {
        Call<ContentTranslations> call = mRestService.getTranslationInfo(GOKO_ID, locale);
        call.enqueue(callBack);
    }

    public void setNotification(boolean value, RetrofitCallBack<ContentInfo> callBack) {
        // The user is identified only by the cached userId, so getInstance must have run with the
        // right preferences beforehand.
        Call<ContentInfo> call = mRestService.setNotification(GOKO_ID, userId, value);
        call.enqueue(callBack);
    }

    public void setFavo(int idApp, boolean value, RetrofitCallBack<ContentInfo> callBack) {
        Call<ContentInfo> call = mRestService.setFavo(GOKO_ID, userId, idApp, value);
        call.enqueue(callBack);
    }
}
