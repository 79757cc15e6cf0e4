/*
 * Stands in for the Koin view-model lookup that the document detail screen imports under this
 * name: the view model of the class, from the started Koin modules, kept by the owner's
 * ViewModelStore.
 */
package inject.android.viewmodel.ext.support.owner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    owner.getViewModel(qualifier, null, clazz, parameters)
