/*
 * Stands in for the Koin view-model lookup that PRPHON imports under this name: the view model of
 * the class, from the started Koin modules, kept by the activity's ViewModelStore.
 */
package app.common.mvvm.viewmodel.ext.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

fun <T : ViewModel> ViewModelStoreOwner.createViewModel(clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    getViewModel(qualifier, null, clazz, parameters)
