/*
 * Supplies a fragment base that ties LiveData observation to the view lifecycle, drives a
 * pull-to-refresh spinner from named API call states, and manages nested child fragments. Child
 * fragments go into a container that FragmentChildManagerInner looks up on demand, and that
 * container's visibility follows the child back stack. replace and add go to the parent's manager
 * first when the parent is a BaseFragment, and otherwise to this fragment's own manager. Back
 * presses are passed down recursively to the primary or topmost child before this fragment pops
 * its own child stack.
 */
package com.melvetro.main.core.base.fragments

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.observeOnceNotNull
import com.melvetro.main.core.observeOnceSuccess
import com.melvetro.main.core.onSuccess
import com.melvetro.main.network.ApiCallState
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.AppResult
import com.melvetro.main.utils.hideKeyboard
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseFragment : Fragment() {

    val prefs: AppPreferences get() = AppPreferences


    fun Uri.navigate(): Boolean {
        return com.melvetro.main.utils.urls.navigate(this, this@BaseFragment)
    }

    /**
     * Removes every observer registered under viewLifecycleOwner before adding the new one, so
     * repeated calls leave only one observer for that owner.
     */
    fun <T> LiveData<T>.singleObserve(observer: (T) -> Unit) {
        removeObservers(viewLifecycleOwner)
        observe(viewLifecycleOwner, { observer.invoke(it) })
    }

    fun <T> LiveData<T>.singleObserveNotNull(observer: (T) -> Unit) {
        removeObservers(viewLifecycleOwner)
        observe(viewLifecycleOwner, { it?.let(observer) })
    }


    /**
     * Registers one observer per named call state, and any change rechecks all of the named
     * states. For example, with "a" finished and "b" InProgress, firstOrNull finds "b", so
     * isRefreshing stays true until every named state has left InProgress.
     */
    fun SwipeRefreshLayout.monitorApi(vararg callState: String) {

        callState.forEach {
            ApiRepository
                    .getApiCallState(it)
                    .observeNotNull { apiState ->
                        val hasApi =
                                callState.firstOrNull {
                                    ApiRepository.getApiCallState(it).value == ApiCallState.InProgress
                                }

                        isRefreshing = hasApi != null
                    }
        }
    }

    /**
     * These observers are bound to viewLifecycleOwner, so they can only be registered once the
     * view exists, and they stop when the view is destroyed.
     */
    fun <T> LiveData<T>.observe(observer: (T) -> Unit) {
        observe(viewLifecycleOwner, Observer { observer.invoke(it) })
    }

    fun <T> LiveData<T>.observeNotNull(observer: (T) -> Unit) {
        observe(viewLifecycleOwner, { it?.let(observer) })
    }


    fun <T> LiveData<T?>.observeOnceNotNull(observer: (T) -> Unit) {
        observeOnceNotNull(viewLifecycleOwner, observer)
    }

    fun <T> LiveData<AppResult<T>>.observeOnceSuccess(observer: (T) -> Unit) {
        observeOnceSuccess(viewLifecycleOwner, observer)
    }

    suspend fun <T> LiveData<AppResult<T>>.onSuccess(): T {
        return onSuccess(viewLifecycleOwner)
    }

    /**
     * childView is called again on every use, so a null result leaves replace and add with an
     * unchanged transaction and skips the visibility update.
     */
    inner class FragmentChildManagerInner(val childView: () -> ViewGroup?) {

        /**
         * The listener shows the container only while the child back stack is non-empty, and the
         * check below applies the same rule when the manager is constructed.
         */
        init {
            childFragmentManager.addOnBackStackChangedListener {
                childView.invoke()?.let { editVisibility(it, this@BaseFragment) }
                activity?.hideKeyboard()
            }
            childView.invoke()?.let { childView ->
                childView.visibility =
                        if (childFragmentManager.backStackEntryCount > 0) View.VISIBLE else View.GONE
            }
        }

        val fragment get() = this@BaseFragment

        private fun editVisibility(view: View, fragment: BaseFragment) {

            // show is read before the coroutine is launched, so the 200 ms delay does not change
            // which back-stack count decides visibility.
            val show = fragment.childFragmentManager.backStackEntryCount > 0
            GlobalScope.launch(Dispatchers.Main) {
                // Hiding a visible container waits briefly so the exit animation can play
                if (!show && view.visibility == View.VISIBLE) {
                    delay(200)
                }
                view.visibility = if (show) View.VISIBLE else View.GONE

            }
        }

        /**
         * Returns the transaction without committing it, so the caller must commit. The fragment's
         * canonical class name is used as its tag.
         */
        fun replace(
                fragment: BaseFragment,
                fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        ) = fragmentTransaction.apply {
            childView.invoke()?.let {
                setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.same,
                        R.anim.same,
                        R.anim.slide_out_right
                )
                        .replace(
                                it.id,
                                fragment,
                                fragment.javaClass.canonicalName
                        )
            }
        }

        fun add(
                fragment: BaseFragment,
                fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        ) = fragmentTransaction.apply {
            childView.invoke()?.let {
                setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.same,
                        R.anim.same,
                        R.anim.slide_out_right
                )
                        .add(
                                it.id,
                                fragment,
                                fragment.javaClass.canonicalName)
            }
        }


    }

    /**
     * Subclasses create and assign this manager; while it is null, the fallback branch of replace
     * and add returns null.
     */
    var fragmentChildManagerInner: FragmentChildManagerInner? = null
        protected set

    /**
     * A BaseFragment parent that has a manager takes precedence, so a child fragment places the
     * new fragment in the parent's container. The result is null when neither manager exists.
     */
    fun replace(fragment: BaseFragment) =
            ((parentFragment as? BaseFragment)?.fragmentChildManagerInner?.replace(fragment)
                    ?: fragmentChildManagerInner?.replace(fragment))


    fun add(fragment: BaseFragment) =
            ((parentFragment as? BaseFragment)?.fragmentChildManagerInner?.add(fragment)
                    ?: fragmentChildManagerInner?.add(fragment))


    /**
     * Returns null when the fragment is not added, so the child manager is never queried while
     * detached.
     */
    private val primaryFragment: BaseFragment?
        get() {
            if (!isAdded) return null
            return childFragmentManager.primaryNavigationFragment as? BaseFragment
        }
    private val topFragmentBackstack:
            BaseFragment? get() {
        if (!isAdded) return null

        return childFragmentManager.fragments.lastOrNull() as? BaseFragment

    }
    /**
     * Prefers the primary navigation fragment and otherwise uses the last entry of
     * childFragmentManager.fragments.
     */
    private val primaryOrTopFragment: BaseFragment?
        get() {
            val primary = primaryFragment
            if (primary != null) return primary


            return topFragmentBackstack
        }

    /**
     * Passing a null name with POP_BACK_STACK_INCLUSIVE pops the whole child back stack at once,
     * and the result of that pop is returned.
     */
    open suspend fun consumeBackPressedImmediate():
            Boolean {
        return consumeBackPressed {
            childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Schedules an asynchronous pop of a single entry and reports the press as consumed.
     */
    open suspend fun consumeBackPressed():
            Boolean {
        return consumeBackPressed {
            childFragmentManager.popBackStack()
            true
        }
    }

    /**
     * The child gets the press first through its single-pop consumeBackPressed, even when this
     * call came through the immediate path. popBackStack runs only if the child declines and this
     * fragment's stack has entries. Exceptions are recorded to Crashlytics and the press counts as
     * not consumed.
     */
    protected open suspend fun consumeBackPressed(popBackStack: () -> Boolean): Boolean {
        try {
            val primary = primaryOrTopFragment
            if (primary != null)
                if (primary.consumeBackPressed()) return true
            if (childFragmentManager.backStackEntryCount > 0) {
                return popBackStack.invoke()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return false
    }

}
