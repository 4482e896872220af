package kr.privovio.manager.viewmodel;

import kr.privovio.manager.api.AccountConnector;

/**
 * Sets the @Inject fields that BaseViewModel itself declares. DaggerAppComponent calls these
 * directly, base-class fields first.
 */
public final class BaseViewModel_MembersInjector {
  private BaseViewModel_MembersInjector() {
  }

  public static void injectAccountConnector(BaseViewModel instance, AccountConnector accountConnector) {
    instance.accountConnector = accountConnector;
  }
}
