/*
 * Exposes the settings layout's app bar, back toolbar and list as typed fields. Both inflate
 * overloads inflate the layout and hand its root to bind. bind checks the three child ids in
 * order, wraps the back view in its own binding, and throws on the first missing id. The root is
 * cast to ConstraintLayout.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Привʼязка до {@code fragment_settings.xml} — список у {@link RecyclerView},
 * а шапка {@code back} — через {@link ViewBackToolbarBinding}.
 */
public final class FragmentSettingsBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ViewBackToolbarBinding back;

    @NonNull
    public final RecyclerView recyclerview;

    private FragmentSettingsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appbar,
            @NonNull ViewBackToolbarBinding back,
            @NonNull RecyclerView recyclerview
    ) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.back = back;
        this.recyclerview = recyclerview;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is used only for layout params, because the inflater's attach flag is always
        // false. Attaching happens in the branch below, which requires a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Lookup order appbar, back, recyclerview decides which missing id is reported first.
        int id = R.id.appbar;

        AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
        if (appbar == null) {
            return missingId(rootView, id);
        }

        id = R.id.back;
        View backView = ViewBindings.findChildViewById(rootView, id);
        if (backView == null) {
            return missingId(rootView, id);
        }
        ViewBackToolbarBinding back = ViewBackToolbarBinding.bind(backView);

        // This lookup passes R.id.recyclerview directly while id still holds R.id.back. The
        // failure branch passes the same constant, so the reported name is still correct.
        RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, R.id.recyclerview);
        if (recyclerview == null) {
            return missingId(rootView, R.id.recyclerview);
        }

        // Throws ClassCastException if the root is not a ConstraintLayout.
        return new FragmentSettingsBinding(
                (ConstraintLayout) rootView,
                appbar,
                back,
                recyclerview
        );
    }

    @NonNull
    private static FragmentSettingsBinding missingId(
            @NonNull View rootView,
            int id
    ) {
        // Always throws. Its return type only allows bind to write return missingId(...) in a
        // failure branch.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
