/*
 * Supplies a BoardApi through ApiModule.provideBoardApi. get() first resolves a Retrofit from the
 * held provider, so the API depends on whatever Retrofit that provider yields, then delegates to
 * the static method.
 */
package kr.privovio.manager.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.privovio.manager.api.BoardApi;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideBoardApiFactory implements Factory<BoardApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideBoardApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BoardApi get() {
    // Nothing is cached here; repeated get() calls ask the module again, and the component's
    // DoubleCheck wrapper is what limits this to one call.
    return provideBoardApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideBoardApiFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideBoardApiFactory(module, retrofitProvider);
  }

  public static BoardApi provideBoardApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideBoardApi(retrofit));
  }
}
