/*
 * Stands in for the Koin view-model lookup that FeedbackActivity imports under this name: the
 * view model of the class, from the started Koin modules, kept by the owner's ViewModelStore.
 */
package uikit.arch.viewmodel.ext.owner.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

fun <T : ViewModel> bindVM(owner: ViewModelStoreOwner, clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    owner.getViewModel(qualifier, null, clazz, parameters)
