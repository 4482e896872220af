/*
 * Wires the app's network layer into view models. One ApiModule supplies a Gson, an OkHttpClient,
 * a Retrofit built from those two, and five API interfaces built from that Retrofit, each held
 * behind a caching provider so it is made once per component. The four inject overloads fill view
 * models by handing each field a newly built connector, and every connector wraps the shared API
 * object of its kind. A component comes only from builder(), which needs an ApiModule before
 * build(). The constructor runs initialize before any inject call can happen, since every provider
 * field starts out null.
 */
package kr.privovio.manager.di.component;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.privovio.manager.api.AccountApi;
import kr.privovio.manager.api.AccountConnector;
import kr.privovio.manager.api.BoardApi;
import kr.privovio.manager.api.BoardConnector;
import kr.privovio.manager.api.LectureApi;
import kr.privovio.manager.api.LectureConnector;
import kr.privovio.manager.api.SignApi;
import kr.privovio.manager.api.SignConnector;
import kr.privovio.manager.api.UserApi;
import kr.privovio.manager.api.UserConnector;
import kr.privovio.manager.di.module.ApiModule;
import kr.privovio.manager.di.module.ApiModule_ProvideAccountApiFactory;
import kr.privovio.manager.di.module.ApiModule_ProvideBoardApiFactory;
import kr.privovio.manager.di.module.ApiModule_ProvideGsonFactory;
import kr.privovio.manager.di.module.ApiModule_ProvideLectureApiFactory;
import kr.privovio.manager.di.module.ApiModule_ProvideOkhttpFactory;
import kr.privovio.manager.di.module.ApiModule_ProvideRetrofitFactory;
import kr.privovio.manager.di.module.ApiModule_ProvideSignApiFactory;
import kr.privovio.manager.di.module.ApiModule_ProvideUserApiFactory;
import kr.privovio.manager.di.module.AppModule;
import kr.privovio.manager.di.module.RoomModule;
import kr.privovio.manager.viewmodel.BaseViewModel_MembersInjector;
import kr.privovio.manager.viewmodel.BoardViewModel;
import kr.privovio.manager.viewmodel.BoardViewModel_MembersInjector;
import kr.privovio.manager.viewmodel.LectureViewModel;
import kr.privovio.manager.viewmodel.LectureViewModel_MembersInjector;
import kr.privovio.manager.viewmodel.SignViewModel;
import kr.privovio.manager.viewmodel.SignViewModel_MembersInjector;
import kr.privovio.manager.viewmodel.UserViewModel;
import kr.privovio.manager.viewmodel.UserViewModel_MembersInjector;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field stays null until initialize runs and then holds a DoubleCheck wrapper, so
   * the first get() builds the object and every later get() on this component returns that same
   * instance.
   */
  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideOkhttpProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<AccountApi> provideAccountApiProvider;

  private Provider<SignApi> provideSignApiProvider;

  private Provider<LectureApi> provideLectureApiProvider;

  private Provider<UserApi> provideUserApiProvider;

  private Provider<BoardApi> provideBoardApiProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that a module
   * was supplied.
   */
  private DaggerAppComponent(ApiModule apiModuleParam) {
    initialize(apiModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call builds a new AccountConnector, but the AccountApi it wraps comes from the cached
   * provider, so all connectors from this component share one AccountApi.
   */
  private AccountConnector accountConnector() {
    return new AccountConnector(provideAccountApiProvider.get());
  }

  /**
   * Same pattern as accountConnector: a new connector per call over the single cached API object.
   */
  private SignConnector signConnector() {
    return new SignConnector(provideSignApiProvider.get());
  }

  private LectureConnector lectureConnector() {
    return new LectureConnector(provideLectureApiProvider.get());
  }

  private UserConnector userConnector() {
    return new UserConnector(provideUserApiProvider.get());
  }

  private BoardConnector boardConnector() {
    return new BoardConnector(provideBoardApiProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApiModule apiModuleParam) {
    // Order matters here: each create call captures the current value of the provider fields
    // passed to it. Gson and OkHttp must therefore be set before Retrofit, and Retrofit before the
    // API providers, or a factory would hold null and fail when that dependency is first
    // requested.
    this.provideGsonProvider = DoubleCheck.provider(ApiModule_ProvideGsonFactory.create(apiModuleParam));
    this.provideOkhttpProvider = DoubleCheck.provider(ApiModule_ProvideOkhttpFactory.create(apiModuleParam));
    // Nothing is built yet; the Retrofit is made from the cached Gson and OkHttpClient the first
    // time any API provider asks for it.
    this.provideRetrofitProvider = DoubleCheck.provider(ApiModule_ProvideRetrofitFactory.create(apiModuleParam, provideGsonProvider, provideOkhttpProvider));
    // All five API providers share this one Retrofit provider, so every API interface is created
    // from the same Retrofit instance.
    this.provideAccountApiProvider = DoubleCheck.provider(ApiModule_ProvideAccountApiFactory.create(apiModuleParam, provideRetrofitProvider));
    this.provideSignApiProvider = DoubleCheck.provider(ApiModule_ProvideSignApiFactory.create(apiModuleParam, provideRetrofitProvider));
    this.provideLectureApiProvider = DoubleCheck.provider(ApiModule_ProvideLectureApiFactory.create(apiModuleParam, provideRetrofitProvider));
    this.provideUserApiProvider = DoubleCheck.provider(ApiModule_ProvideUserApiFactory.create(apiModuleParam, provideRetrofitProvider));
    this.provideBoardApiProvider = DoubleCheck.provider(ApiModule_ProvideBoardApiFactory.create(apiModuleParam, provideRetrofitProvider));
  }

  /**
   * The overload is chosen by the argument's static type; the view model is filled in place, and
   * the returned reference is discarded.
   */
  @Override
  public void inject(SignViewModel viewModel) {
    injectSignViewModel(viewModel);
  }

  @Override
  public void inject(LectureViewModel viewModel) {
    injectLectureViewModel(viewModel);
  }

  @Override
  public void inject(UserViewModel viewModel) {
    injectUserViewModel(viewModel);
  }

  @Override
  public void inject(BoardViewModel viewModel) {
    injectBoardViewModel(viewModel);
  }

  private SignViewModel injectSignViewModel(SignViewModel instance) {
    // The base-class field is set before the subclass field, and each one receives a fresh
    // connector from the helper methods.
    BaseViewModel_MembersInjector.injectAccountConnector(instance, accountConnector());
    SignViewModel_MembersInjector.injectSignConnector(instance, signConnector());
    return instance;
  }

  /**
   * LectureViewModel receives four connectors. Its user and board connectors are different objects
   * from those a UserViewModel or BoardViewModel gets, though they wrap the same cached API
   * instances.
   */
  private LectureViewModel injectLectureViewModel(LectureViewModel instance) {
    BaseViewModel_MembersInjector.injectAccountConnector(instance, accountConnector());
    LectureViewModel_MembersInjector.injectLectureConnector(instance, lectureConnector());
    LectureViewModel_MembersInjector.injectUserConnector(instance, userConnector());
    LectureViewModel_MembersInjector.injectBoardConnector(instance, boardConnector());
    return instance;
  }

  private UserViewModel injectUserViewModel(UserViewModel instance) {
    BaseViewModel_MembersInjector.injectAccountConnector(instance, accountConnector());
    UserViewModel_MembersInjector.injectUserConnector(instance, userConnector());
    return instance;
  }

  private BoardViewModel injectBoardViewModel(BoardViewModel instance) {
    BaseViewModel_MembersInjector.injectAccountConnector(instance, accountConnector());
    BoardViewModel_MembersInjector.injectBoardConnector(instance, boardConnector());
    return instance;
  }

  public static final class Builder {
    private ApiModule apiModule;

    private Builder() {
    }

    public Builder apiModule(ApiModule apiModule) {
      // checkNotNull throws a NullPointerException for a null module, so a bad argument fails here
      // rather than at build().
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op. For more, see https://google.github.io/dagger/unused-modules.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      // Even though the module is dropped, passing null still throws a NullPointerException.
      Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op. For more, see https://google.github.io/dagger/unused-modules.
     */
    @Deprecated
    public Builder roomModule(RoomModule roomModule) {
      Preconditions.checkNotNull(roomModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException if apiModule() was never called, because every provider in
      // the component is created from that module.
      Preconditions.checkBuilderRequirement(apiModule, ApiModule.class);
      return new DaggerAppComponent(apiModule);
    }
  }
}
