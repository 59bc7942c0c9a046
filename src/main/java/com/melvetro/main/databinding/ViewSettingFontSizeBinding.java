/*
 * Binds the view_setting_font_size layout: a ConstraintLayout root with a Material TabLayout, a
 * FrameLayout holder and a title text view. inflate produces the tree and passes its root to bind,
 * and bind can also attach to an already inflated tree. All three children must be present under
 * the root, or bind throws naming the first one it could not find.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.tabs.TabLayout;

public final class ViewSettingFontSizeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout fontType;

  @NonNull
  public final FrameLayout tabHolder;

  @NonNull
  public final AppCompatTextView title;

  private ViewSettingFontSizeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout fontType, @NonNull FrameLayout tabHolder, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.fontType = fontType;
    this.tabHolder = tabHolder;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingFontSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingFontSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with attachToRoot false, so it returns the layout's own root, which is the
    // view bind expects. Attaching is left to addView.
    View root = inflater.inflate(R.layout.view_setting_font_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingFontSizeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The order here is font_type, tab_holder, title, and the first null decides the reported id.
    // For example, if both tab_holder and title are missing, the message names tab_holder.
    missingId: {
      id = R.id.font_type;
      TabLayout fontType = ViewBindings.findChildViewById(rootView, id);
      if (fontType == null) {
        break missingId;
      }

      id = R.id.tab_holder;
      FrameLayout tabHolder = ViewBindings.findChildViewById(rootView, id);
      if (tabHolder == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root other than a ConstraintLayout throws ClassCastException at this cast, after the
      // lookups succeed.
      return new ViewSettingFontSizeBinding((ConstraintLayout) rootView, fontType, tabHolder,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
