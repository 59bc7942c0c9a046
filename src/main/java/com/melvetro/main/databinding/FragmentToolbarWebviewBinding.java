/*
 * Provides typed references to the toolbar web layout: app bar, back toolbar, two FrameLayouts, a
 * LinearLayout, and an included web section. Two children, back and webview_holder, are not stored
 * as raw views but are wrapped in their own binding classes. Both inflate overloads inflate the
 * layout and delegate to bind. bind resolves six ids in order and throws on the first missing one,
 * so every field of a returned instance is non-null.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Привʼязка до {@code fragment_toolbar_webview.xml} — вміст web-екрана
 * через {@link BaseFragmentWebviewBinding} з {@code webview_holder}.
 */
public final class FragmentToolbarWebviewBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ViewBackToolbarBinding back;

    @NonNull
    public final FrameLayout childFragment;

    @NonNull
    public final LinearLayout linearlayouttoolbar;

    @NonNull
    public final FrameLayout toolbarHolder;

    /** Вміст web-екрана з {@link BaseFragmentWebviewBinding}. */
    @NonNull
    public final BaseFragmentWebviewBinding webviewHolder;

    private FragmentToolbarWebviewBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appbar,
            @NonNull ViewBackToolbarBinding back,
            @NonNull FrameLayout childFragment,
            @NonNull LinearLayout linearlayouttoolbar,
            @NonNull FrameLayout toolbarHolder,
            @NonNull BaseFragmentWebviewBinding webviewHolder
    ) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.back = back;
        this.childFragment = childFragment;
        this.linearlayouttoolbar = linearlayouttoolbar;
        this.toolbarHolder = toolbarHolder;
        this.webviewHolder = webviewHolder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentToolbarWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentToolbarWebviewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The inflater's attach flag is always false, and attaching is done only in the branch
        // below. When attachToParent is true, parent must not be null, because addView is called
        // on it.
        View root = inflater.inflate(R.layout.fragment_toolbar_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentToolbarWebviewBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so a failure names the exact missing id. The order is
        // appbar, back, child_fragment, linearlayouttoolbar, toolbar_holder, webview_holder.
        int id;

        id = R.id.appbar;
        AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
        if (appbar == null) {
            return missingId(rootView, id);
        }

        id = R.id.back;
        View backView = ViewBindings.findChildViewById(rootView, id);
        if (backView == null) {
            return missingId(rootView, id);
        }
        // The back wrapper is created before the remaining ids are checked.
        ViewBackToolbarBinding back = ViewBackToolbarBinding.bind(backView);

        id = R.id.child_fragment;
        FrameLayout childFragment = ViewBindings.findChildViewById(rootView, id);
        if (childFragment == null) {
            return missingId(rootView, id);
        }

        id = R.id.linearlayouttoolbar;
        LinearLayout linearlayouttoolbar = ViewBindings.findChildViewById(rootView, id);
        if (linearlayouttoolbar == null) {
            return missingId(rootView, id);
        }

        id = R.id.toolbar_holder;
        FrameLayout toolbarHolder = ViewBindings.findChildViewById(rootView, id);
        if (toolbarHolder == null) {
            return missingId(rootView, id);
        }

        id = R.id.webview_holder;
        // Fetched as a plain View, because it is immediately wrapped in BaseFragmentWebviewBinding
        // below rather than stored as is.
        View webviewView = ViewBindings.findChildViewById(rootView, id);
        if (webviewView == null) {
            return missingId(rootView, id);
        }
        BaseFragmentWebviewBinding webviewHolder = BaseFragmentWebviewBinding.bind(webviewView);

        // Throws ClassCastException if the root is not a ConstraintLayout.
        return new FragmentToolbarWebviewBinding(
                (ConstraintLayout) rootView,
                appbar,
                back,
                childFragment,
                linearlayouttoolbar,
                toolbarHolder,
                webviewHolder
        );
    }

    @NonNull
    private static FragmentToolbarWebviewBinding missingId(
            @NonNull View rootView,
            int id
    ) {
        // Never returns normally. It throws a NullPointerException with the full resource name of
        // the missing id.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
