package kr.privovio.manager.anko.view

import android.view.ViewManager
import com.airbnb.lottie.LottieAnimationView
import org.jetbrains.anko.custom.ankoView

/**
 * Anko DSL builder, so LottieAnimationView can be declared inline within layout blocks.
 */
fun ViewManager.lottieAnimationView(theme: Int = 0, init: LottieAnimationView.() -> Unit) = ankoView({ LottieAnimationView(it) }, theme, init)
