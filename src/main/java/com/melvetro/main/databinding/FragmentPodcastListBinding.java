/*
 * Gives typed access to the podcast list layout: app bar, back toolbar, list and toolbar title.
 * Both inflate overloads end in bind. bind resolves each child by id in a fixed order and throws a
 * NullPointerException that names the first missing id. A returned instance therefore always has
 * every field set. The root is cast to ConstraintLayout, so the layout's top element must be one.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Типізоване представлення макета {@code fragment_podcast_list.xml}: дає посилання на
 * {@link RecyclerView} ({@code recyclerview}), {@link AppCompatTextView} ({@code toolbar_title})
 * та тулбар назад ({@code back}).
 */
public final class FragmentPodcastListBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ViewBackToolbarBinding back;

    @NonNull
    public final RecyclerView recyclerview;

    /** Заголовок на тулбарі. */
    @NonNull
    public final AppCompatTextView toolbarTitle;

    private FragmentPodcastListBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appbar,
            @NonNull ViewBackToolbarBinding back,
            @NonNull RecyclerView recyclerview,
            @NonNull AppCompatTextView toolbarTitle
    ) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.back = back;
        this.recyclerview = recyclerview;
        this.toolbarTitle = toolbarTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPodcastListBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and no attach, so the root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPodcastListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The inflater's own attach flag is always false. Attaching happens in the branch below,
        // and a true attachToParent needs a non-null parent there, because addView is called on
        // it.
        View root = inflater.inflate(R.layout.fragment_podcast_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPodcastListBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup, so missingId always receives the id that was just
        // searched for. The order appbar, back, recyclerview, toolbar_title fixes which id is
        // reported first.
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
        // The wrapper is built only after the null check, so ViewBackToolbarBinding.bind is never
        // handed null.
        ViewBackToolbarBinding back = ViewBackToolbarBinding.bind(backView);

        id = R.id.recyclerview;
        RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
        if (recyclerview == null) {
            return missingId(rootView, id);
        }

        id = R.id.toolbar_title;
        // The found view is assigned as an AppCompatTextView. A view of another class under this
        // id makes the assignment fail with ClassCastException instead of a missing-view error.
        AppCompatTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
        if (toolbarTitle == null) {
            return missingId(rootView, id);
        }

        // The cast throws ClassCastException when the root is not a ConstraintLayout.
        return new FragmentPodcastListBinding(
                (ConstraintLayout) rootView,
                appbar,
                back,
                recyclerview,
                toolbarTitle
        );
    }

    @NonNull
    private static FragmentPodcastListBinding missingId(@NonNull View rootView, int resId) {
        // The method always throws, so bind's return missingId(...) never returns a value. The
        // message carries the full resource name, in the form package:id/name.
        String name = rootView.getResources().getResourceName(resId);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
