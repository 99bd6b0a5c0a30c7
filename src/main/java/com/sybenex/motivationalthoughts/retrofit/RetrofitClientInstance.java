/*
 * Builds one Retrofit on first use and returns that same instance afterwards. It has the API base
 * URL, a Gson converter and a callback executor that posts to the main looper, so services made
 * from it can touch views in onResponse and onFailure.
 */
package com.sybenex.motivationalthoughts.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.sybenex.motivationalthoughts.comms.Const;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {

    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Const.API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks come on the main thread, as on a device
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
