/*
 * Gives typed access to a FrameLayout root and its single child with id chrome_custom_view. Both
 * inflate overloads inflate the layout and hand it to bind. bind throws if that child is missing
 * and casts the root to FrameLayout.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

/**
 * Мінімальний прив'язник до {@code id_holder.xml} — корінь {@link android.widget.FrameLayout}
 * з єдиним view з id {@code chrome_custom_view}.
 */
public final class IdHolderBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View chromeCustomView;

    private IdHolderBinding(
            @NonNull FrameLayout rootView,
            @NonNull View chromeCustomView
    ) {
        this.rootView = rootView;
        this.chromeCustomView = chromeCustomView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IdHolderBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach: the root stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IdHolderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The inflater's attach flag is always false. The branch below attaches, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.id_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IdHolderBinding bind(@NonNull View rootView) {
        int id = R.id.chrome_custom_view;

        View chromeCustomView = ViewBindings.findChildViewById(rootView, id);
        if (chromeCustomView == null) {
            return missingId(rootView, id);
        }

        // The cast throws ClassCastException if the root is not a FrameLayout.
        return new IdHolderBinding((FrameLayout) rootView, chromeCustomView);
    }

    @NonNull
    private static IdHolderBinding missingId(
            @NonNull View rootView,
            int resId
    ) {
        // Always throws. Its binding return type only allows bind to write return missingId(...)
        // in the failure branch.
        String name = rootView.getResources().getResourceName(resId);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
