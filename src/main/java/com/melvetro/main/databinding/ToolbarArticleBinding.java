/*
 * Binds the toolbar_article layout, a ConstraintLayout root with two AppCompatImageView children,
 * actionShare and textZoom. The one-argument inflate delegates to the three-argument one, which
 * always finishes in bind. bind can also wrap an existing tree, and it throws if either child id
 * is absent.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

public final class ToolbarArticleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView actionShare;

  @NonNull
  public final AppCompatImageView textZoom;

  private ToolbarArticleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView actionShare, @NonNull AppCompatImageView textZoom) {
    this.rootView = rootView;
    this.actionShare = actionShare;
    this.textZoom = textZoom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only. Adding to it happens on the next lines, so the
    // returned root stays the layout's own top view.
    View root = inflater.inflate(R.layout.toolbar_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarArticleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Checks action_share before textZoom, so when both are missing the exception names
    // action_share.
    missingId: {
      id = R.id.action_share;
      AppCompatImageView actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }

      id = R.id.textZoom;
      AppCompatImageView textZoom = ViewBindings.findChildViewById(rootView, id);
      if (textZoom == null) {
        break missingId;
      }

      return new ToolbarArticleBinding((ConstraintLayout) rootView, actionShare, textZoom);
    }
    // Reached only after a break, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
