package kr.privovio.manager.viewmodel;

import kr.privovio.manager.api.UserConnector;

/**
 * Sets the @Inject fields that UserViewModel itself declares. DaggerAppComponent calls these
 * directly, base-class fields first.
 */
public final class UserViewModel_MembersInjector {
  private UserViewModel_MembersInjector() {
  }

  public static void injectUserConnector(UserViewModel instance, UserConnector userConnector) {
    instance.userConnector = userConnector;
  }
}
