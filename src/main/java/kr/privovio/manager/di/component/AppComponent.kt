/*
 * Declares a Dagger singleton component built from the API, app and Room modules that injects four
 * view models.
 */
package kr.privovio.manager.di.component

import dagger.Component

import javax.inject.Singleton

import kr.privovio.manager.di.module.ApiModule
import kr.privovio.manager.di.module.AppModule
import kr.privovio.manager.di.module.RoomModule
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.SignViewModel
import kr.privovio.manager.viewmodel.UserViewModel

/**
 * Fills the connectors of the view models; DaggerAppComponent is its implementation.
 */
@Singleton
@Component(modules = [ApiModule::class, AppModule::class, RoomModule::class])
interface AppComponent {
    fun inject(viewModel: SignViewModel)

    fun inject(viewModel: LectureViewModel)

    fun inject(viewModel: UserViewModel)

    fun inject(viewModel: BoardViewModel)
}
