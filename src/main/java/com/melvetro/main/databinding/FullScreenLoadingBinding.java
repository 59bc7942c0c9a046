/*
 * Wraps the full-screen loading layout, a FrameLayout root containing a ProgressBar. Only one
 * child, big_spinner, is looked up. The second public field, progressOverlay, is the root itself,
 * so progressOverlay and getRoot always return the same object. Both inflate overloads end in
 * bind.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

/**
 * Інфлейтнута версія {@code full_screen_loading.xml} (повноекранний лоадер /overlay).
 */
public final class FullScreenLoadingBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /** Велике колесо. */
    @NonNull
    public final ProgressBar bigSpinner;

    /** Те саме, що і корінь. */
    @NonNull
    public final FrameLayout progressOverlay;

    private FullScreenLoadingBinding(
            @NonNull FrameLayout rootView,
            @NonNull ProgressBar bigSpinner,
            @NonNull FrameLayout progressOverlay
    ) {
        this.rootView = rootView;
        this.bigSpinner = bigSpinner;
        this.progressOverlay = progressOverlay;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FullScreenLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FullScreenLoadingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The inflater never attaches. The branch below does, and it requires a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.full_screen_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FullScreenLoadingBinding bind(@NonNull View rootView) {
        // big_spinner is the only id checked. If it is absent, missingId throws a
        // NullPointerException with the id's full resource name.
        int id = R.id.big_spinner;

        ProgressBar bigSpinner = ViewBindings.findChildViewById(rootView, id);
        if (bigSpinner == null) {
            return missingId(rootView, id);
        }

        // The first cast throws ClassCastException if the root is not a FrameLayout. The cast
        // repeated below cannot then fail.
        return new FullScreenLoadingBinding(
                (FrameLayout) rootView,
                bigSpinner,
                // корінь — FrameLayout, тому обидва поля посилаються на один інстанс
                (FrameLayout) rootView
        );
    }

    @NonNull
    private static FullScreenLoadingBinding missingId(
            @NonNull View rootView,
            int id
    ) {
        // Never returns normally. The binding return type only allows bind to write return
        // missingId(...).
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
