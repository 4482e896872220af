/*
 * Supplies a SignApi from ApiModule.provideSignApi, using a Retrofit resolved through the held
 * provider on each get(). The static provideSignApi does the module call and the null check, so
 * both paths behave the same.
 */
package kr.privovio.manager.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.privovio.manager.api.SignApi;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideSignApiFactory implements Factory<SignApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideSignApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SignApi get() {
    return provideSignApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideSignApiFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideSignApiFactory(module, retrofitProvider);
  }

  public static SignApi provideSignApi(ApiModule instance, Retrofit retrofit) {
    // A NullPointerException is raised here if the module hands back null, so a missing SignApi
    // fails at creation rather than on use.
    return Preconditions.checkNotNullFromProvides(instance.provideSignApi(retrofit));
  }
}
