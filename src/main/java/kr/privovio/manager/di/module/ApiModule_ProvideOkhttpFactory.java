/*
 * Supplies an OkHttpClient straight from ApiModule.provideOkhttp. It has no other dependencies, so
 * it sits at the root of the chain that builds Retrofit.
 */
package kr.privovio.manager.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideOkhttpFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  public ApiModule_ProvideOkhttpFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // Every call asks the module for a client again; the single shared client comes from the
    // component's caching wrapper, not from this factory.
    return provideOkhttp(module);
  }

  public static ApiModule_ProvideOkhttpFactory create(ApiModule module) {
    return new ApiModule_ProvideOkhttpFactory(module);
  }

  public static OkHttpClient provideOkhttp(ApiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkhttp());
  }
}
