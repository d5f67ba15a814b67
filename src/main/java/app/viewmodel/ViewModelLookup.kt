package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

internal class ViewModelLookup(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras,
) {
    /**
     * Returns an existing ViewModel or creates a new one in the given [store]. If a ViewModel
     * associated with the given [key] and [VM] already exists, it will be received from the
     * [store] instance; otherwise, a new instance will be created.
     *
     * @param VM The ViewModel to create.
     * @param key The key to use to identify the ViewModel.
     */
    fun <VM : ViewModel> getViewModel(
        modelClass: KClass<VM>,
        key: String = ViewModelProviders.defaultKey(modelClass),
    ): VM {
        // An instance is reused only if it is of modelClass. Otherwise a new one is created and
        // put under the same key, replacing whatever was stored there.
        val viewModel = store[key]
        @Suppress("UNCHECKED_CAST")
        if (modelClass.isInstance(viewModel)) {
            // Factories that implement OnRequeryFactory get a callback each time an existing
            // instance is handed back.
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            return viewModel as VM
        } else {
            // Works on a copy so the shared extras are not changed. The new instance can read its
            // store key through VIEW_MODEL_KEY.
            val mutableExtras = MutableExtras(extras)
            mutableExtras[ViewModelProviders.VIEW_MODEL_KEY] = key

            val instance = createViewModel(factory, modelClass, mutableExtras)
            store.put(key, instance)
            return instance
        }
    }
}
