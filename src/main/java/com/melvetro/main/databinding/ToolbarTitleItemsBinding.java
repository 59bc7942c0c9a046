/*
 * Binds the toolbar_title_items layout, a LinearLayout root containing an image, a RecyclerView
 * and a title text view. The inflate overloads inflate without attaching, optionally add the root
 * to the parent and pass it to bind. bind finds the three children by id, in order, and throws
 * naming the first absent one. The fourth field needs no lookup because it is the root view.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

public final class ToolbarTitleItemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final RecyclerView items;

  @NonNull
  public final AppCompatTextView toolbarTitle;

  /**
   * Same object as rootView and getRoot(), assigned in bind without an id lookup.
   */
  @NonNull
  public final LinearLayout toolbarTitleSearch;

  private ToolbarTitleItemsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView image, @NonNull RecyclerView items,
      @NonNull AppCompatTextView toolbarTitle, @NonNull LinearLayout toolbarTitleSearch) {
    this.rootView = rootView;
    this.image = image;
    this.items = items;
    this.toolbarTitle = toolbarTitle;
    this.toolbarTitleSearch = toolbarTitleSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarTitleItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarTitleItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toolbar_title_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarTitleItemsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // If image, items and toolbar_title were all missing, only image would be reported, as the
    // block exits at the first null.
    missingId: {
      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.items;
      RecyclerView items = ViewBindings.findChildViewById(rootView, id);
      if (items == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      AppCompatTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Reuses the root rather than searching for it, so this reference can never cause the
      // missing-view exception.
      LinearLayout toolbarTitleSearch = (LinearLayout) rootView;

      // Both arguments are the same root. A root that is not a LinearLayout already fails with
      // ClassCastException at the cast on the line above.
      return new ToolbarTitleItemsBinding((LinearLayout) rootView, image, items, toolbarTitle,
          toolbarTitleSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
