/*
 * Creates each service interface on first use from its base URL string resource and caches it in a
 * static field, so later calls return the same proxy. The getters are synchronized on the class,
 * so two threads asking at once still get one instance. Each Retrofit instance converts bodies
 * with Gson and hands enqueue callbacks to a main-thread Handler, so callbacks may touch views.
 * AppContextHolder must already hold the application context when a getter first runs.
 */
package com.fsecure.key.internal.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.auth.AppContextHolder;
import app.auth.R;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's HTTP services. Each base URL is a string resource (values/vault_core.xml); replies are
 * delivered on the main thread.
 */
public final class HttpClient {

    /** The sync backend: records, join tokens, token and voucher adoption, licence check. */
    public interface BackendApi {
        /**
         * Paths are relative and resolve under the base URL's path. Retrofit requires that base
         * URL to end with a slash.
         */
        @POST("get")
        Call<GetResponse> get(@Body GetRequest request);

        @POST("put")
        Call<PutResponse> put(@Body PutRequest request);

        @POST("update")
        Call<UpdateResponse> update(@Body UpdateRequest request);

        @POST("join/get")
        Call<JoinGetResponse> joinGet(@Body JoinGetRequest request);

        /**
         * join/put and both adoption calls reuse JoinGetRequest. Gson leaves out null fields by
         * default, so only the fields the caller set are sent.
         */
        @POST("join/put")
        Call<JoinPutResponse> joinPut(@Body JoinGetRequest request);

        @POST("adopt/token")
        Call<TokenAdoptionResponse> tokenAdoption(@Body JoinGetRequest request);

        @POST("adopt/voucher")
        Call<VoucherAdoptionResponse> voucherAdoption(@Body JoinGetRequest request);

        @POST("license/verify")
        Call<VerifyLicenseResponse> operatorTokenVerify(@Body VerifyLicenseRequest request);
    }

    /** The ticket verifiers. */
    public interface IapsApi {
        @POST("verify/voucher")
        Call<VerifyResponse> verifyVoucherTicket(@Body VerifyRequest request);

        @POST("verify/playstore")
        Call<VerifyResponse> verifyPlaystoreTicket(@Body VerifyRequest request);
    }

    /** The current terms version, as {"version": "..."}. */
    public interface EulaService {
        /**
         * The reply stays a raw JsonObject, so callers read the version key themselves.
         */
        @GET("version")
        Call<JsonObject> getEulaVersion();
    }

    public interface TwitterService {
        /**
         * The grant type is sent as a query parameter, and the POST has no body.
         */
        @POST("oauth2/token")
        Call<TwitterTokenType> getToken(@Header("Authorization") String authorization, @Query("grant_type") String grantType);

        @POST("guest/activate.json")
        Call<TwitterTokenType> getGuestToken(@Header("Authorization") String authorization);

        /**
         * Both timeline calls send the guest token in its own header beside Authorization. The
         * next call differs only by since_id, which asks for tweets newer than that id.
         */
        @GET("statuses/user_timeline.json")
        Call<ArrayList<TwitterTweet>> getUserTimeline(@Header("Authorization") String authorization, @Query("count") int count,
                @Query("exclude_replies") boolean excludeReplies, @Query("screen_name") String screenName,
                @Query("tweet_mode") String tweetMode, @Header("x-guest-token") String guestToken);

        @GET("statuses/user_timeline.json")
        Call<ArrayList<TwitterTweet>> getUserTimelineSince(@Header("Authorization") String authorization, @Query("count") int count,
                @Query("exclude_replies") boolean excludeReplies, @Query("screen_name") String screenName,
                @Query("since_id") String sinceId, @Query("tweet_mode") String tweetMode, @Header("x-guest-token") String guestToken);
    }

    public interface CleverBridgeApi {
        @POST("userinfo")
        Call<CleverBridgeResponse> sendUserInfo(@Body CleverBridgeRequest request);
    }

    /**
     * Each field stays null until its getter first runs and is never reset, so the base URL is
     * read once per process.
     */
    private static BackendApi backendApi;
    private static IapsApi iapsApi;
    private static EulaService eulaService;
    private static TwitterService twitterService;
    private static CleverBridgeApi cleverBridgeApi;

    private HttpClient() {
    }

    public static synchronized BackendApi getBackendApi() {
        if (backendApi == null) {
            backendApi = create(R.string.backend_base_url, BackendApi.class);
        }
        return backendApi;
    }

    public static synchronized IapsApi getIapsApi() {
        if (iapsApi == null) {
            iapsApi = create(R.string.iaps_base_url, IapsApi.class);
        }
        return iapsApi;
    }

    public static synchronized EulaService getEulaService() {
        if (eulaService == null) {
            eulaService = create(R.string.eula_base_url, EulaService.class);
        }
        return eulaService;
    }

    public static synchronized TwitterService getTwitterService() {
        if (twitterService == null) {
            twitterService = create(R.string.twitter_base_url, TwitterService.class);
        }
        return twitterService;
    }

    public static synchronized CleverBridgeApi getCleverBridgeApi() {
        if (cleverBridgeApi == null) {
            cleverBridgeApi = create(R.string.cleverbridge_base_url, CleverBridgeApi.class);
        }
        return cleverBridgeApi;
    }

    /**
     * baseUrl is a string resource id, not the URL itself. If Retrofit rejects the resolved
     * string, the exception leaves the cache field null, and the next getter call tries again.
     */
    private static <T> T create(int baseUrl, Class<T> service) {
        Context context = AppContextHolder.getAppContext();
        // Posting every callback to this main-looper Handler runs them on the main thread in the
        // order Retrofit hands them over.
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(context.getString(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build()
                .create(service);
    }
}
