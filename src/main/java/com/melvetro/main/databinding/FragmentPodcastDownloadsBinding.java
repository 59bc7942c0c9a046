/*
 * Wraps an inflated downloads layout in one object that holds typed references to its app bar,
 * back toolbar, the text view with id none, and the list. Callers either use an inflate overload,
 * which always ends in bind, or call bind on a root they already inflated. bind looks up each
 * required child in a fixed order and throws on the first one that is absent, so a returned
 * binding never has a null field. The root must be a ConstraintLayout, because bind casts it to
 * one.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Інфлейтнута версія макету {@code fragment_podcast_downloads.xml} — через інтерфейс ViewBinding
 * зручно дістати список з id {@code recyclerview} у {@link #bind(View)}.
 */
public final class FragmentPodcastDownloadsBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ViewBackToolbarBinding back;

    @NonNull
    public final TextView none;

    @NonNull
    public final RecyclerView recyclerview;

    private FragmentPodcastDownloadsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appbar,
            @NonNull ViewBackToolbarBinding back,
            @NonNull TextView none,
            @NonNull RecyclerView recyclerview
    ) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.back = back;
        this.none = none;
        this.recyclerview = recyclerview;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPodcastDownloadsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching. The root's layout attributes then have no
        // parent to build layout params against.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPodcastDownloadsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent goes to the inflater only so that layout params are created for the root.
        // Attaching is done separately below, with the inflater's own attach flag always false. If
        // attachToParent is true, parent must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.fragment_podcast_downloads, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the root has been added. A missing child therefore throws while the root
        // is already in the parent.
        return bind(root);
    }

    @NonNull
    public static FragmentPodcastDownloadsBinding bind(@NonNull View rootView) {
        // The single id variable holds the id of the current lookup, so each failure branch
        // reports the exact id that was missing. The order appbar, back, none, recyclerview
        // decides which one is reported when several are absent.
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

        id = R.id.none;
        TextView none = ViewBindings.findChildViewById(rootView, id);
        if (none == null) {
            return missingId(rootView, id);
        }

        id = R.id.recyclerview;
        RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
        if (recyclerview == null) {
            return missingId(rootView, id);
        }

        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        return new FragmentPodcastDownloadsBinding(
                (ConstraintLayout) rootView,
                appbar,
                back,
                none,
                recyclerview
        );
    }

    @NonNull
    private static FragmentPodcastDownloadsBinding missingId(
            @NonNull View rootView,
            int id
    ) {
        // getResourceName returns the full package:type/entry name, which makes the error message
        // readable. This method never returns normally. Its binding return type only lets bind
        // write return missingId(...) in a failure branch.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
