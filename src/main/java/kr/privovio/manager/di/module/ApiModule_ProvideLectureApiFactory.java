/*
 * Supplies a LectureApi by fetching a Retrofit from its provider and handing it to
 * ApiModule.provideLectureApi through the static helper. The factory keeps only the module and the
 * provider, so no Retrofit is resolved until get() is called.
 */
package kr.privovio.manager.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.privovio.manager.api.LectureApi;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideLectureApiFactory implements Factory<LectureApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideLectureApiFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LectureApi get() {
    return provideLectureApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideLectureApiFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideLectureApiFactory(module, retrofitProvider);
  }

  public static LectureApi provideLectureApi(ApiModule instance, Retrofit retrofit) {
    // A null LectureApi from the module is rejected with a NullPointerException rather than
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.provideLectureApi(retrofit));
  }
}
