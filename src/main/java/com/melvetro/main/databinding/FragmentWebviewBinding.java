/*
 * Binds the web layout to two typed fields: a FrameLayout with id child_fragment and the included
 * section with id webview_holder, which is wrapped in BaseFragmentWebviewBinding. Both inflate
 * overloads inflate the layout and delegate to bind. bind throws on the first of the two ids it
 * cannot find. The root is cast to ConstraintLayout.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

/**
 * Інфлейтнута версія {@code fragment_webview.xml}.
 */
public final class FragmentWebviewBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout childFragment;

    /**
     * Вкладений макет з {@code webview_holder}.
     */
    @NonNull
    public final BaseFragmentWebviewBinding webviewHolder;

    private FragmentWebviewBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull FrameLayout childFragment,
            @NonNull BaseFragmentWebviewBinding webviewHolder) {
        this.rootView = rootView;
        this.childFragment = childFragment;
        this.webviewHolder = webviewHolder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach: the root stays detached, without parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWebviewBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the branch below, which requires parent to be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWebviewBinding bind(@NonNull View rootView) {
        // child_fragment is checked first, so it is the id reported when both views are missing.
        int id = R.id.child_fragment;

        FrameLayout childFragment = ViewBindings.findChildViewById(rootView, id);
        if (childFragment == null) {
            return missingId(rootView, id);
        }

        id = R.id.webview_holder;
        // Kept as a plain View only until the null check passes, then wrapped below.
        View wv = ViewBindings.findChildViewById(rootView, id);
        if (wv == null) {
            return missingId(rootView, id);
        }
        BaseFragmentWebviewBinding webviewHolder = BaseFragmentWebviewBinding.bind(wv);

        // Throws ClassCastException if the root is not a ConstraintLayout.
        return new FragmentWebviewBinding((ConstraintLayout) rootView, childFragment, webviewHolder);
    }

    @NonNull
    private static FragmentWebviewBinding missingId(@NonNull View rootView, int resId) {
        // Always throws. The message names the missing id by its full resource name.
        String name = rootView.getResources().getResourceName(resId);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
