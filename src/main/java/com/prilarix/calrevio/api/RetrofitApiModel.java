package com.prilarix.calrevio.api;

import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.utility.AppConstants;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.BuildConfiguration;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Builds the Retrofit service for a base url. The url's host is replaced by the server that
 * config.properties names (BuildConfiguration.getServerUrl).
 */
public class RetrofitApiModel {

    /**
     * For calls made before the user has signed in (login, forgot password): no auth headers.
     */
    public static RetrofitApiServiceModel executeRequest(String url) {
        return new RestAdapter.Builder()
                .setEndpoint(BuildConfiguration.getInstance().getServerUrl(url))
                .build().create(RetrofitApiServiceModel.class);
    }

    /**
     * Sends the X-API-AUTHID and X-API-AUTHKEY values that login or sign-up stored.
     */
    public static RetrofitApiServiceModel executeRequestHeaders(String url) {
        return new RestAdapter.Builder()
                .setEndpoint(BuildConfiguration.getInstance().getServerUrl(url))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader(AppConstants.KEY_X_API_AUTHID, AppPreference.getValue(
                                CalreVioApplication.getAppContext(), AppConstants.KEY_X_API_AUTHID));
                        request.addHeader(AppConstants.KEY_X_API_AUTHKEY, AppPreference.getValue(
                                CalreVioApplication.getAppContext(), AppConstants.KEY_X_API_AUTHKEY));
                    }
                }).build().create(RetrofitApiServiceModel.class);
    }
}
