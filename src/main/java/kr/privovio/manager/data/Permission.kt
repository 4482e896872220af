/*
 * Holds one granted permission's server id and optional display name.
 */
package kr.privovio.manager.data

data class Permission(
        val id: Int,
        val displayName: String?
)
