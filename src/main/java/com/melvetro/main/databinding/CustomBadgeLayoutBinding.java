/*
 * Wraps the badge layout. inflate builds it, and bind checks that notifications_badge exists below
 * the root and casts the root to FrameLayout. The result exposes the count text, and a missing id
 * makes bind throw a NullPointerException naming it.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

/**
 * Binding for {@code custom_badge_layout.xml}: the notification count badge that is inflated into a
 * bottom navigation item.
 */
public final class CustomBadgeLayoutBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /** The count text; the layout starts it at "0". */
    @NonNull
    public final TextView notificationsBadge;

    private CustomBadgeLayoutBinding(
            @NonNull FrameLayout rootView,
            @NonNull TextView notificationsBadge
    ) {
        this.rootView = rootView;
        this.notificationsBadge = notificationsBadge;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no parent layout params and stays unattached.
     */
    @NonNull
    public static CustomBadgeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomBadgeLayoutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only to build layout params; the root is attached separately so it
        // is not added twice.
        View root = inflater.inflate(R.layout.custom_badge_layout, parent, false);
        // parent may be null only when attachToParent is false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomBadgeLayoutBinding bind(@NonNull View rootView) {
        int id = R.id.notifications_badge;

        // Only descendants are searched, so the badge view cannot be the root itself.
        TextView notificationsBadge = ViewBindings.findChildViewById(rootView, id);
        if (notificationsBadge == null) {
            return missingId(rootView, id);
        }

        // A root that is not a FrameLayout fails here with ClassCastException.
        return new CustomBadgeLayoutBinding((FrameLayout) rootView, notificationsBadge);
    }

    @NonNull
    private static CustomBadgeLayoutBinding missingId(
            @NonNull View rootView,
            int id
    ) {
        // Never returns normally; the message carries the full resource name of the missing id.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
