/*
 * Builds the ApiService the app calls: a Retrofit instance with a header-adding interceptor, body
 * logging and three converters, aimed at the base URL plus api/. getClient and apiService are
 * getters, so each read builds a new Gson, OkHttpClient and Retrofit.
 */
package com.obberel.birthdayframecard.network

import com.google.gson.GsonBuilder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RestClient {
    // The JVM property birthday.baseUrl points the app at another server, such as the stand-in.
    private val BASE_URL: String
        get() = System.getProperty("birthday.baseUrl", "https://api.example/birthday/")
    private val API_VERSION: String = "api/"
    private val mHeaderInterceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            // header replaces any osType value already on the request rather than adding a second
            // one.
            val request = original.newBuilder()
                .header("osType", "Android")
                .build()
            return chain.proceed(request)
        }
    }

    val getClient: ApiService
        get() {
            val gson = GsonBuilder().setLenient()
                .setDateFormat("yyyy-MM-dd").create()
            return Retrofit.Builder()
                .addConverterFactory(StringConverter())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL + API_VERSION)
                .client(okHttpClient)
                .build()
                .create(
                    ApiService::class.java
                )
        }

    val apiService: ApiService
        get() = getClient
    private val okHttpClient: OkHttpClient
        get() {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            // keep the OAuth token out of the request log
            logging.redactHeader("Authorization")
            return OkHttpClient().newBuilder()
                .addInterceptor(mHeaderInterceptor)
                .addInterceptor(logging)
                .retryOnConnectionFailure(false)
                .connectTimeout(30, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.MINUTES)
                .build()
        }
}
