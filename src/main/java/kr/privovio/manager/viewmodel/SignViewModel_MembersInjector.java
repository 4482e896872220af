package kr.privovio.manager.viewmodel;

import kr.privovio.manager.api.SignConnector;

/**
 * Sets the @Inject fields that SignViewModel itself declares. DaggerAppComponent calls these
 * directly, base-class fields first.
 */
public final class SignViewModel_MembersInjector {
  private SignViewModel_MembersInjector() {
  }

  public static void injectSignConnector(SignViewModel instance, SignConnector signConnector) {
    instance.signConnector = signConnector;
  }
}
