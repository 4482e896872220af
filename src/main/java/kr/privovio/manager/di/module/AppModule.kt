/*
 * Declares a Dagger module with no providers, which AppComponent includes.
 */
package kr.privovio.manager.di.module

import dagger.Module

@Module
class AppModule
