package com.melvetro.main.core.base.fragments

import android.os.Bundle

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.melvetro.main.ui.main.MainActivity

fun BaseFragment.getMainActivity() : MainActivity?{
    return activity as? MainActivity
}

/**
 * Get the fragment's arguments. Create and set a new bundle if none exist
 */
fun Fragment.argumentsElseCreate(): Bundle {
    // The new bundle is attached to the fragment, so values written to it persist in the
    // arguments.
    var args = arguments
    if (args == null) {
        args = bundleOf()
        arguments = args
    }
    return args

}
