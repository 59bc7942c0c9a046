package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

/**
 * Binding for {@code base_fragment_webview.xml}: the web page with its pull-to-refresh container,
 * page progress bar, the login prompt for pages that need an account, and the load error views.
 * Included with an id ({@code webview_holder}) by other layouts, so the root carries no id of its
 * own.
 */
public final class BaseFragmentWebviewBinding implements ViewBinding {

    /**
     * The root passed to bind(), returned by getRoot().
     */
    @NonNull
    private final ConstraintLayout rootView;

    /** Shows the login button when the page needs an account. */
    @NonNull
    public final Group authErrorGroup;

    /** Animated error image, loaded only when a page fails. */
    @NonNull
    public final ImageView farley;

    @NonNull
    public final Button loginButton;

    @NonNull
    public final TextView ohSnap;

    /** Horizontal page-loading progress. */
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final Button refresh;

    @NonNull
    public final SwipeRefreshLayout swipeContainer;

    @NonNull
    public final WebView webview;

    /**
     * Private. Only bind() creates instances, after all eight children are found.
     */
    private BaseFragmentWebviewBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull Group authErrorGroup,
            @NonNull ImageView farley,
            @NonNull Button loginButton,
            @NonNull TextView ohSnap,
            @NonNull ProgressBar progressBar,
            @NonNull Button refresh,
            @NonNull SwipeRefreshLayout swipeContainer,
            @NonNull WebView webview
    ) {
        // Stores views already found by bind(). Nothing is checked again here.
        this.rootView = rootView;
        this.authErrorGroup = authErrorGroup;
        this.farley = farley;
        this.loginButton = loginButton;
        this.ohSnap = ohSnap;
        this.progressBar = progressBar;
        this.refresh = refresh;
        this.swipeContainer = swipeContainer;
        this.webview = webview;
    }

    /**
     * When this layout is included as webview_holder, this root is the view carrying that id.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseFragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root has no container layout params.
        return inflate(inflater, null, false);
    }

    /**
     * Throws NullPointerException naming the first id not found. Otherwise all eight views are
     * non-null.
     */
    @NonNull
    public static BaseFragmentWebviewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only to build layout params. The root is attached separately so it
        // is not added twice.
        View root = inflater.inflate(R.layout.base_fragment_webview, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseFragmentWebviewBinding bind(@NonNull View rootView) {
        // Ids are checked in order: auth_error_group, farley, loginButton, oh_snap, progress_bar,
        // refresh, swipe_container, webview.
        int id;

        // A Group is found like any other descendant. Its visibility applies to the views it
        // references.
        id = R.id.auth_error_group;
        // The lookup is unchecked. A view of another class under this id throws ClassCastException
        // at this assignment instead of reaching missingId.
        Group authErrorGroup = ViewBindings.findChildViewById(rootView, id);
        if (authErrorGroup == null) {
            // The first missing id ends binding. Later ids are not looked up.
            return missingId(rootView, id);
        }

        id = R.id.farley;
        ImageView farley = ViewBindings.findChildViewById(rootView, id);
        if (farley == null) {
            return missingId(rootView, id);
        }

        // The generated field name follows the layout id, so renaming the id renames
        // R.id.loginButton and this field.
        id = R.id.loginButton;
        Button loginButton = ViewBindings.findChildViewById(rootView, id);
        if (loginButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.oh_snap;
        TextView ohSnap = ViewBindings.findChildViewById(rootView, id);
        if (ohSnap == null) {
            return missingId(rootView, id);
        }

        id = R.id.progress_bar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            return missingId(rootView, id);
        }

        id = R.id.refresh;
        Button refresh = ViewBindings.findChildViewById(rootView, id);
        if (refresh == null) {
            return missingId(rootView, id);
        }

        id = R.id.swipe_container;
        SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
        if (swipeContainer == null) {
            return missingId(rootView, id);
        }

        // The web view sits inside swipe_container; the lookup searches the whole subtree.
        id = R.id.webview;
        WebView webview = ViewBindings.findChildViewById(rootView, id);
        if (webview == null) {
            return missingId(rootView, id);
        }

        // Requires the layout root to be a ConstraintLayout.
        return new BaseFragmentWebviewBinding(
                (ConstraintLayout) rootView,
                authErrorGroup,
                farley,
                loginButton,
                ohSnap,
                progressBar,
                refresh,
                swipeContainer,
                webview
        );
    }

    @NonNull
    private static BaseFragmentWebviewBinding missingId(
            @NonNull View rootView,
            int id
    ) {
        // Gives the full resource name, e.g. "com.melvetro.main:id/webview", for the message. An
        // id these resources do not know throws Resources.NotFoundException instead.
        String name = rootView.getResources().getResourceName(id);
        // Always throws. The return type only supports "return missingId(...)" in bind().
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
