/*
 * Ties activity_main.xml to typed fields. inflate builds the view tree, bind finds each required
 * child by id and builds the binding, and getRoot returns the ConstraintLayout root. If a child is
 * missing, bind stops with a NullPointerException naming that id, so a finished binding never
 * holds a null view.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.melvetro.main.ui.main.CustomViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Binding for {@code activity_main.xml}: the tab pager, the bottom navigation and the now-playing
 * bar above it.
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * The inflated root, returned by getRoot. bind casts it to ConstraintLayout, so a root of any
     * other type fails with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /** Bottom navigation; its menu is built in code. */
    @NonNull
    public final BottomNavigationView navView;

    /** The now-playing bar, shown while audio plays. */
    @NonNull
    public final ConstraintLayout topBarBottomSheet;

    @NonNull
    public final TextView topBarClose;

    @NonNull
    public final TextView topBarDuration;

    /** Play/pause button of the now-playing bar. */
    @NonNull
    public final ImageView topBarMediaButton;

    @NonNull
    public final TextView topBarPosition;

    @NonNull
    public final TextView topBarSubtitle;

    @NonNull
    public final TextView topBarTitle;

    /** One page per bottom navigation tab. */
    @NonNull
    public final CustomViewPager viewpager;

    /**
     * Private. Only bind() creates instances, after all nine children are found.
     */
    private ActivityMainBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull BottomNavigationView navView,
            @NonNull ConstraintLayout topBarBottomSheet,
            @NonNull TextView topBarClose,
            @NonNull TextView topBarDuration,
            @NonNull ImageView topBarMediaButton,
            @NonNull TextView topBarPosition,
            @NonNull TextView topBarSubtitle,
            @NonNull TextView topBarTitle,
            @NonNull CustomViewPager viewpager
    ) {
        // Every field is final and is set once here to a view that bind found under rootView.
        this.rootView = rootView;
        this.navView = navView;
        this.topBarBottomSheet = topBarBottomSheet;
        this.topBarClose = topBarClose;
        this.topBarDuration = topBarDuration;
        this.topBarMediaButton = topBarMediaButton;
        this.topBarPosition = topBarPosition;
        this.topBarSubtitle = topBarSubtitle;
        this.topBarTitle = topBarTitle;
        this.viewpager = viewpager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no parent layout params and is left unattached.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only so the root gets matching layout params. Attaching is done
        // below, so the root is added at most once.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches rootView's descendants but not rootView itself, one id at a time. It throws at the
     * first missing id, so later ids are not checked.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Ids are checked in order: nav_view, top_bar_bottom_sheet, top_bar_close,
        // top_bar_duration, top_bar_media_button, top_bar_position, top_bar_subtitle,
        // top_bar_title, viewpager.
        int id;

        // id always holds the id being looked up, so missingId names the one that failed.
        id = R.id.nav_view;
        BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
        if (navView == null) {
            return missingId(rootView, id);
        }

        id = R.id.top_bar_bottom_sheet;
        ConstraintLayout topBarBottomSheet = ViewBindings.findChildViewById(rootView, id);
        if (topBarBottomSheet == null) {
            return missingId(rootView, id);
        }

        id = R.id.top_bar_close;
        TextView topBarClose = ViewBindings.findChildViewById(rootView, id);
        if (topBarClose == null) {
            return missingId(rootView, id);
        }

        id = R.id.top_bar_duration;
        TextView topBarDuration = ViewBindings.findChildViewById(rootView, id);
        if (topBarDuration == null) {
            return missingId(rootView, id);
        }

        id = R.id.top_bar_media_button;
        ImageView topBarMediaButton = ViewBindings.findChildViewById(rootView, id);
        if (topBarMediaButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.top_bar_position;
        TextView topBarPosition = ViewBindings.findChildViewById(rootView, id);
        if (topBarPosition == null) {
            return missingId(rootView, id);
        }

        id = R.id.top_bar_subtitle;
        TextView topBarSubtitle = ViewBindings.findChildViewById(rootView, id);
        if (topBarSubtitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.top_bar_title;
        TextView topBarTitle = ViewBindings.findChildViewById(rootView, id);
        if (topBarTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.viewpager;
        CustomViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
        if (viewpager == null) {
            return missingId(rootView, id);
        }

        // bind checks the ids but not the root type, so this cast is where a wrong root fails.
        return new ActivityMainBinding(
                (ConstraintLayout) rootView,
                navView,
                topBarBottomSheet,
                topBarClose,
                topBarDuration,
                topBarMediaButton,
                topBarPosition,
                topBarSubtitle,
                topBarTitle,
                viewpager
        );
    }

    /**
     * Typed to return a binding so callers can write return missingId(...), but it always throws
     * and never returns.
     */
    @NonNull
    private static ActivityMainBinding missingId(
            @NonNull View rootView,
            int id
    ) {
        // getResourceName gives the package:type/name form, e.g. com.melvetro.main:id/nav_view. It
        // throws Resources.NotFoundException for an id those resources do not know.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
