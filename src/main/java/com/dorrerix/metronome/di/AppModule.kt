/*
 * A Koin module that registers MetronomeViewModel as a view model, built with the Context resolved
 * from the container.
 */
package com.dorrerix.metronome.di

import android.content.Context

import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    viewModel {
        val context = get<Context>()
        MetronomeViewModel(context)
    }
}
