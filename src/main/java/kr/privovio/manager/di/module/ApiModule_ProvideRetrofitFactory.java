/*
 * Supplies a Retrofit for injection by passing Gson and OkHttpClient from their providers into
 * ApiModule.provideRetrofit.
 */
package kr.privovio.manager.di.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds a Retrofit from the module with the current Gson and client. The component's DoubleCheck
 * wrapper, not this class, keeps the single instance.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okhttpProvider;

  public ApiModule_ProvideRetrofitFactory(ApiModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okhttpProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okhttpProvider = okhttpProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are asked again on every get(); whether they return the same objects depends
    // on how the component wraps them.
    return provideRetrofit(module, gsonProvider.get(), okhttpProvider.get());
  }

  public static ApiModule_ProvideRetrofitFactory create(ApiModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okhttpProvider) {
    // Only stores the module and providers; nothing is built until get() runs.
    return new ApiModule_ProvideRetrofitFactory(module, gsonProvider, okhttpProvider);
  }

  public static Retrofit provideRetrofit(ApiModule instance, Gson gson, OkHttpClient okhttp) {
    // A null from the module's provideRetrofit fails here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(gson, okhttp));
  }
}
