/*
 * Supplies an AccountApi by asking the ApiModule to build one from a Retrofit instance. get()
 * pulls the Retrofit from its provider on every call and passes it to the static
 * provideAccountApi, which can also be called directly with a module and a Retrofit.
 */
package kr.privovio.manager.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.privovio.manager.api.AccountApi;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideAccountApiFactory implements Factory<AccountApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideAccountApiFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AccountApi get() {
    return provideAccountApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideAccountApiFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideAccountApiFactory(module, retrofitProvider);
  }

  public static AccountApi provideAccountApi(ApiModule instance, Retrofit retrofit) {
    // If the module method returns null, a NullPointerException is thrown here instead of passing
    // the null on.
    return Preconditions.checkNotNullFromProvides(instance.provideAccountApi(retrofit));
  }
}
