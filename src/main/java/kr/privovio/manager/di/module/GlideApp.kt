/*
 * Forwards to Glide.with, returning the request manager for a context.
 */
package kr.privovio.manager.di.module

import android.content.Context

import com.bumptech.glide.Glide

object GlideApp {
    fun with(context: Context) = Glide.with(context)
}
