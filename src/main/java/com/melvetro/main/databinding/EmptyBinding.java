package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melvetro.main.R;

/**
 * Binding for {@code empty.xml}: a single FrameLayout that is itself the fragment container, so no
 * child lookup is done.
 */
public final class EmptyBinding implements ViewBinding {

    /**
     * The root passed to bind(), returned by getRoot().
     */
    @NonNull
    private final FrameLayout rootView;

    /** The same object as the root (its id is empty_fragment_holder). */
    @NonNull
    public final FrameLayout emptyFragmentHolder;

    /**
     * bind() passes the same FrameLayout as both arguments.
     */
    private EmptyBinding(
            @NonNull FrameLayout rootView,
            @NonNull FrameLayout emptyFragmentHolder
    ) {
        this.rootView = rootView;
        this.emptyFragmentHolder = emptyFragmentHolder;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root has no container layout params.
        return inflate(inflater, null, false);
    }

    /**
     * No ids are checked, so this never fails for a missing view. Only a root that is not a
     * FrameLayout throws.
     */
    @NonNull
    public static EmptyBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only to build layout params; the root is attached separately.
        View root = inflater.inflate(R.layout.empty, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptyBinding bind(@NonNull View rootView) {
        // No child lookup follows, so this is where a null root is reported.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout emptyFragmentHolder = (FrameLayout) rootView;

        // Both fields hold the same view, so either can serve as the fragment container.
        return new EmptyBinding((FrameLayout) rootView, emptyFragmentHolder);
    }
}
