/*
 * Builds the network stack for Dagger: one lenient Gson, one OkHttp client that adds the token and
 * logs calls, and one Retrofit from which each API interface is created. Every API depends on
 * Retrofit, which depends on Gson and the client. The first API injection therefore builds the
 * whole chain once per component.
 */
package kr.privovio.manager.di.module

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kr.privovio.manager.App
import kr.privovio.manager.api.AccountApi
import kr.privovio.manager.api.BoardApi
import kr.privovio.manager.api.LectureApi
import kr.privovio.manager.api.SignApi
import kr.privovio.manager.api.TokenAuthenticator
import kr.privovio.manager.api.TokenInterceptor
import kr.privovio.manager.api.UserApi

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server domain is read when the client and Retrofit are first provided, that is at the first
 * injection, so a domain stored after the app starts is still used.
 */
@Module
class ApiModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideGson(): Gson {
        // Lenient parsing accepts slightly malformed JSON.
        return GsonBuilder().setLenient().create()
    }

    @Provides
    @Singleton
    fun provideOkhttp(): OkHttpClient {
        // Interceptors run in the order they are added, so logging sees the request after
        // TokenInterceptor has changed it. OkHttp calls the authenticator on a 401 response, and
        // it may return a retried request.
        return OkHttpClient.Builder()
                .addInterceptor(TokenInterceptor(context))
                .addInterceptor(HttpLoggingInterceptor().apply { level = App.getAppMode(context).logLevel })
                .authenticator(TokenAuthenticator(context, App.getAppDomain(context)))
                .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(gson: Gson, okhttp: OkHttpClient): Retrofit {
        // Retrofit rejects a base URL whose path does not end in '/', so the stored domain must
        // end in one.
        return Retrofit.Builder()
                .baseUrl(App.getAppDomain(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okhttp)
                .build()
    }

    @Provides
    @Singleton
    fun provideAccountApi(retrofit: Retrofit): AccountApi = retrofit.create(AccountApi::class.java)

    @Provides
    @Singleton
    fun provideSignApi(retrofit: Retrofit): SignApi = retrofit.create(SignApi::class.java)

    @Provides
    @Singleton
    fun provideLectureApi(retrofit: Retrofit): LectureApi = retrofit.create(LectureApi::class.java)

    @Provides
    @Singleton
    fun provideUserApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    @Provides
    @Singleton
    fun provideBoardApi(retrofit: Retrofit): BoardApi = retrofit.create(BoardApi::class.java)
}
