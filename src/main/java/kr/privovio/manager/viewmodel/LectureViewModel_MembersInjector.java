/*
 * Each static method writes one connector into a LectureViewModel field by plain assignment, with
 * no null check, so whatever is passed is stored. Each method touches its own field, so the three
 * can run in any order among themselves.
 */
package kr.privovio.manager.viewmodel;

import kr.privovio.manager.api.BoardConnector;
import kr.privovio.manager.api.LectureConnector;
import kr.privovio.manager.api.UserConnector;

/**
 * Sets the @Inject fields that LectureViewModel itself declares. DaggerAppComponent calls these
 * directly, base-class fields first.
 */
public final class LectureViewModel_MembersInjector {
  /**
   * The private constructor leaves the class usable only through its static methods.
   */
  private LectureViewModel_MembersInjector() {
  }

  public static void injectLectureConnector(LectureViewModel instance, LectureConnector lectureConnector) {
    instance.lectureConnector = lectureConnector;
  }

  public static void injectUserConnector(LectureViewModel instance, UserConnector userConnector) {
    instance.userConnector = userConnector;
  }

  public static void injectBoardConnector(LectureViewModel instance, BoardConnector boardConnector) {
    instance.boardConnector = boardConnector;
  }
}
