/*
 * Binds the view_setting_switch layout, a ConstraintLayout root holding a Material SwitchMaterial
 * and a title text view. Inflation inflates without attaching, adds the root to the parent only on
 * request and then calls bind. bind resolves both children by id and throws naming whichever is
 * missing first.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ViewSettingSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchMaterial switchItem;

  @NonNull
  public final AppCompatTextView title;

  private ViewSettingSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchMaterial switchItem, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.switchItem = switchItem;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the returned root has no parent and no layout params from
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_setting_switch, parent, false);
    // parent must be non-null here, since attachToParent true with a null parent fails on this
    // call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingSwitchBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.switch_item;
      SwitchMaterial switchItem = ViewBindings.findChildViewById(rootView, id);
      if (switchItem == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewSettingSwitchBinding((ConstraintLayout) rootView, switchItem, title);
    }
    // getResourceName returns the qualified name of the id, so the message reads in
    // package:type/entry form, for example ending in id/switch_item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
