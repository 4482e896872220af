package kr.privovio.manager.viewmodel;

import kr.privovio.manager.api.BoardConnector;

/**
 * Sets the @Inject fields that BoardViewModel itself declares. DaggerAppComponent calls these
 * directly, base-class fields first.
 */
public final class BoardViewModel_MembersInjector {
  private BoardViewModel_MembersInjector() {
  }

  public static void injectBoardConnector(BoardViewModel instance, BoardConnector boardConnector) {
    instance.boardConnector = boardConnector;
  }
}
