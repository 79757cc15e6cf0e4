/*
 * Builds the Koin dependency graph in two modules and hands both out through getModules. View
 * models come from factory definitions, and data classes are singletons, with each get() call
 * resolving a constructor argument by type from the same graph.
 */
package app.di.modules

import app.remote.wineapi.ImageRepo
import app.data.repository.PhotoRepository
import app.remote.wineapi.FileLocalSource
import app.remote.wineapi.WineRepo
import app.remote.wineapi.db.AppDatabase
import app.remote.wine.api.RemoteDataSource
import com.brilerel.qqee.vvvmm.FeedbackViewModel
import com.brilerel.qqee.vvvmm.ComicCameraViewModel
import com.app.ui.viewmodel.ImageViewModel
import com.obmeren.photo.viewmodel.CameraViewModel
import com.app.ui.viewmodel.WineViewModel
import com.ys.scan.smooth.vm.base.JSSBaseViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each get() is resolved when the view model is created, so a missing matching definition fails
 * only then.
 */
val viewModelModule = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { WineViewModel(get()) }
    viewModel { CameraViewModel(get()) }
    viewModel { ImageViewModel(get()) }
    viewModel { JSSBaseViewModel() }
    viewModel { ComicCameraViewModel(get()) }
}

/**
 * Each single is created on first request and then shared by every consumer.
 */
val dataModule = module {
    single { AppDatabase() }
    single { FileLocalSource(get()) }
    single { WineRepo(get()) }
    single { PhotoRepository(get()) }
    single { ImageRepo(get()) }
    single { RemoteDataSource() }
}

private val modules = listOf(viewModelModule,dataModule)

/**
 * Returns the same list instance on every call.
 */
fun getModules(): List<Module> = modules
