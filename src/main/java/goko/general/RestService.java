/*
 * Declares the backend's HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation, turning each method into a request on the relative path of its annotation. Every
 * method returns void and takes a trailing Callback<String>, so calls run asynchronously, with the
 * callback on the main thread on Android, and the response body arrives as a string. @GET methods
 * put their @Query arguments in the URL, while @FormUrlEncoded @POST methods send their @Field
 * arguments as a form body. Every deviceId parameter goes out under the key id_goko.
 */
package goko.general;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RestService {

    /***
     * Sets notification of the device on/off
     *
     * @param notification
     */
    @GET("/set_notification.php")
    void setNotification(@Query("id_user")
                         int idUser, @Query("notification")
                         boolean notification, @Query("id_goko")
                         String deviceId, Callback<String> callback);


    /***
     * Sends app ids of the user to the server.
     *
     * @param idUser
     */

    @FormUrlEncoded
    @POST("/set_apps.php")
    void sendApps(@Field("id_user")
                  String idUser, @Field("apps")
                  String appIds, @Field("id_goko")
                  String deviceId, Callback<String> callback);


    /**
     * Sets data about an app
     *
     * @param idApp
     * @param rating
     * @param ratingCount
     * @param deviceId
     */
    @FormUrlEncoded
    @POST("/set_appdata.php")
    void setAppData(@Field("id_app")
                    int idApp, @Field("rating")
                    String rating, @Field("rating_count")
                    String ratingCount, @Field("id_goko")
                    String deviceId, @Field("free")
                    int free, Callback<String> callback);

    /**
     * Sets the price of the us market on the server
     * id app, price us, promo
     *
     * @param idApp
     * @param priceUS
     * @param promo
     */

    @FormUrlEncoded
    @POST("/set_appdataUS.php")
    void setAppDataUS(@Field("id_app")
                      int idApp, @Field("priceUS")
                      String priceUS, @Field("promo")
                      String promo, Callback<String> callback);

    /**
     * Sends data about the device when the app starts
     *
     * @param density
     * @param device
     * @param versionCode
     * @param androidSdk
     * @param androidId
     * @param locale
     * @param timeOffsetUTC
     * @param deviceId
     * @param gcmId
     * @param display
     * @param idLastApp
     */
    @GET("/get_info.php")
    void startApp(@Query("density")
                  String density, @Query("Device")
                  String device, @Query("versionCode")
                  String versionCode, @Query("android_sdk")
                  String androidSdk, @Query("androidId")
                  String androidId, @Query("locale")
                  String locale, @Query("timeOffsetUTC")
                  int timeOffsetUTC, @Query("id_goko")
                  String deviceId, @Query("gcmId")
                  String gcmId, @Query("display")
                  int display, @Query("id_lastapp")
                  String idLastApp, Callback<String> callback);


    /***
     * Sends the user id to the server to add a hide
     */
    @FormUrlEncoded
    @POST("/add_hide.php")
    void setHide(@Field("id_user")
                 int idUser, @Field("id_goko")
                 String deviceId, @Field("id_app")
                 int idApp, Callback<String> callback);

    /**
     * Inserts that this user sent a suggestion
     */
    @FormUrlEncoded
    @POST("/add_suggestion.php")
    void addApp(@Field("url_app")
                String urlApp, @Field("id_user")
                String idUser, @Field("id_goko")
                String deviceId, @Field("locale")
                String locale, Callback<String> callback);

    /***
     * Sends the user id to the server to delete a hide
     */
    @FormUrlEncoded
    @POST("/delete_hide.php")
    void setUnhide(@Field("id_user")
                   int idUser, @Field("id_goko")
                   String deviceId, @Field("id_app")
                   int idApp, Callback<String> callback);

    /**
     * For example, getDevs("abc", "en_US", cb) requests /get_devs.php?id_goko=abc&locale=en_US; a
     * null argument leaves its parameter out of the URL.
     */
    @GET("/get_devs.php")
    void getDevs(@Query("id_goko")
                 String deviceId, @Query("locale")
                 String locale, Callback<String> callback);

    /**
     * The int id is sent as decimal text, as in id_app=42.
     */
    @GET("/get_app.php")
    void getApp(@Query("id_app")
                int idApp, @Query("locale")
                String locale, Callback<String> callback);

    /**
     * Shares /get_apps.php with listAppsSearch; this variant filters by category, developer, free
     * flag and rating count, with int arguments sent as decimal text.
     */
    @GET("/get_apps.php")
    void listApps(@Query("id_goko")
                  String deviceId, @Query("type")
                  String type, @Query("special")
                  int special, @Query("id_category")
                  String idCategory, @Query("id_dev")
                  int idDev, @Query("free")
                  int free, @Query("rating")
                  String rating, @Query("rating_count")
                  String ratingCount, @Query("sort_by")
                  String sortBy, @Query("asc_desc_selector")
                  String ascDescSelector, @Query("id_lastapp")
                  String idLastApp, @Query("id_user")
                  String idUser, @Query("limit")
                  String limit, @Query("locale")
                  String locale, Callback<String> callback);

    /**
     * Same endpoint as listApps, but sends search as true or false with search_text, takes free as
     * a string, and has no category, developer or rating-count parameters.
     */
    @GET("/get_apps.php")
    void listAppsSearch(@Query("id_goko")
                        String deviceId, @Query("type")
                        String type, @Query("special")
                        int special, @Query("free")
                        String free, @Query("rating")
                        String rating, @Query("sort_by")
                        String sortBy, @Query("asc_desc_selector")
                        String ascDescSelector, @Query("search")
                        boolean search, @Query("search_text")
                        String searchText, @Query("id_user")
                        String idUser, @Query("limit")
                        String limit, @Query("locale")
                        String locale, Callback<String> callback);


    @GET("/get_watch.php")
    void getWatch(@Query("id_user")
                  int idUser, Callback<String> callback);


    /**
     * Takes nothing but the callback, so the request is a bare GET on /get_watches.php.
     */
    @GET("/get_watches.php")
    void getWatches(Callback<String> callback);


    @GET("/get_watchfacts.php")
    void getWatchfacts(@Query("id_watch")
                       String idWatch, @Query("locale")
                       String locale, Callback<String> callback);

    /**
     * The two watch ids are sent as strings under id_watch1 and id_watch2, in argument order.
     */
    @GET("/get_watchfactscompare.php")
    void getWatchfactsCompare(@Query("id_watch1")
                              String idWatch1, @Query("id_watch2")
                              String idWatch2, @Query("locale")
                              String locale, Callback<String> callback);

    @GET("/get_watchstats.php")
    void getWatchStats(@Query("id_user")
                       int idUser, Callback<String> callback);

    /**
     * Sets watch for user
     * id_user, watch id
     */

    @FormUrlEncoded
    @POST("/set_watch.php")
    void setWatch(@Field("id_user")
                  int idUser, @Field("id_watch")
                  int idWatch, Callback<String> callback);

    /**
     * Each argument is bound by its annotation name, not its position, so id_goko receives the
     * fourth argument even though it comes last among the queries.
     */
    @GET("/get_categories.php")
    void loadCategories( @Query("locale")String locale,@Query("type") String type,  @Query("id_user") String idUser, @Query("id_goko") String deviceId,Callback<String> callback);


    @GET("/get_news.php")
    void loadNews(@Query("locale")String locale, @Query("id_goko") String deviceId,Callback<String> callback);


    /**
     * count_apps, count_promoted and last_news_top are declared as strings, so numeric values
     * reach the server as the text the caller passes.
     */
    @GET("/get_main.php")
    void loadMain(@Query("count_apps")String countApps, @Query("count_promoted") String countPromoted, @Query("last_news_top") String lastNewsTop, @Query("id_user") String idUser, @Query("id_goko") String deviceId,@Query("locale") String locale,Callback<String> callback);

    /**
     * Needs only the locale, for example locale=en_US.
     */
    @GET("/get_translations.php")
    void getTranslations(@Query("locale") String locale, Callback<String> callback);
}
