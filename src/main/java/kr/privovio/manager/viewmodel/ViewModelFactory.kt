/*
 * A ViewModel factory that keeps one shared instance per view-model class name in a companion map.
 * create() returns the cached instance if there is one, or otherwise builds one of four known
 * types, stores it and reads it back. Because the map lives in the companion, every factory
 * instance and every fragment that requests the same class gets the same object.
 */
package kr.privovio.manager.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kr.privovio.manager.fragment.BaseFragment

class ViewModelFactory(val fragment: BaseFragment) : ViewModelProvider.Factory {
    companion object {
        fun addViewModel(key : String, viewModel : ViewModel){
            hashMapViewModel[key] = viewModel
        }

        fun getViewModel(key : String): ViewModel? {
            return hashMapViewModel[key]
        }

        /**
         * Keyed by fully qualified class name and never cleared, so entries live as long as the
         * process.
         */
        val hashMapViewModel = hashMapOf<String, ViewModel>()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val key = modelClass.name

        // On a cache hit the stored instance is returned as is, even if it was first created for
        // another screen.
        var viewModel = if(hashMapViewModel.containsKey(key)){
            getViewModel(key)
        }else{
            // isAssignableFrom is true when the requested class is this type or one of its
            // supertypes; the first branch that matches wins.
            if (modelClass.isAssignableFrom(SignViewModel::class.java)) {
                addViewModel(key,SignViewModel())

            }else if (modelClass.isAssignableFrom(LectureViewModel::class.java)) {
                addViewModel(key,LectureViewModel())

            }else if (modelClass.isAssignableFrom(UserViewModel::class.java)) {
                addViewModel(key,UserViewModel())

            }else if (modelClass.isAssignableFrom(BoardViewModel::class.java)) {
                addViewModel(key,BoardViewModel())
            }
            // If no branch matched, nothing was stored, so this lookup returns null.
            getViewModel(key)
        }


        return viewModel as T
    }
}
