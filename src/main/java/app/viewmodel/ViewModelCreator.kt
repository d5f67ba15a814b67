package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * Creates the ViewModel with the newest [ViewModelProvider.Factory.create] overload and
 * falls back to the older overloads when the factory does not implement it.
 */
internal fun <VM : ViewModel> createViewModel(
    factory: ViewModelProvider.Factory,
    modelClass: KClass<VM>,
    extras: CreationExtras,
) = try {
    factory.create(modelClass, extras)
} catch (e: AbstractMethodError) {
    try {
        @Suppress("DEPRECATION")
        factory.create(modelClass.java, extras)
    } catch (e: AbstractMethodError) {
        factory.create(modelClass.java)
    }
}
