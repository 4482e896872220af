/*
 * Holds a lecture's start and end times as nullable, unparsed strings.
 */
package kr.privovio.manager.data

data class LectureTime(val start : String?, val end: String?)
