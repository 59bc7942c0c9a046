/*
 * Binds the view_back_toolbar layout, a lone AppCompatImageView exposed twice: as the root and as
 * the back field. No child lookup happens, so bind can fail only on a null view or a wrongly typed
 * one.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.melvetro.main.R;

public final class ViewBackToolbarBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  /**
   * Always the same instance as rootView, so setting a listener on back sets it on getRoot().
   */
  @NonNull
  public final AppCompatImageView back;

  private ViewBackToolbarBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView back) {
    this.rootView = rootView;
    this.back = back;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBackToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBackToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_back_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBackToolbarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the back view itself, so it is reused instead of searched for.
    AppCompatImageView back = (AppCompatImageView) rootView;

    return new ViewBackToolbarBinding((AppCompatImageView) rootView, back);
  }
}
