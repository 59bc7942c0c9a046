/*
 * Gives typed, final references to the twelve views of the fragment_account_logged_in layout under
 * a ConstraintLayout root, including two app bars, a RecyclerView and a FrameLayout. Both inflate
 * overloads end in bind, which looks up all twelve ids in a fixed order before the private
 * constructor runs. A returned binding therefore has every field set and non-null. If any view is
 * absent, no binding is built and bind throws with that view's resource name.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.appbar.AppBarLayout;

public final class FragmentAccountLoggedInBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final AppBarLayout appbarTop;

  /**
   * Like bottom, this ConstraintLayout is found below the root by id, so it is never the same
   * object as rootView.
   */
  @NonNull
  public final ConstraintLayout barConstraint;

  @NonNull
  public final ConstraintLayout bottom;

  @NonNull
  public final FrameLayout childFragment;

  @NonNull
  public final AppCompatTextView logInOrOutButton;

  @NonNull
  public final ImageButton profileButton;

  @NonNull
  public final AppCompatImageView profileImage;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final AppCompatTextView tagUsername;

  @NonNull
  public final AppCompatTextView toolbarTitle;

  @NonNull
  public final AppCompatTextView username;

  private FragmentAccountLoggedInBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull AppBarLayout appbarTop,
      @NonNull ConstraintLayout barConstraint, @NonNull ConstraintLayout bottom,
      @NonNull FrameLayout childFragment, @NonNull AppCompatTextView logInOrOutButton,
      @NonNull ImageButton profileButton, @NonNull AppCompatImageView profileImage,
      @NonNull RecyclerView recyclerview, @NonNull AppCompatTextView tagUsername,
      @NonNull AppCompatTextView toolbarTitle, @NonNull AppCompatTextView username) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarTop = appbarTop;
    this.barConstraint = barConstraint;
    this.bottom = bottom;
    this.childFragment = childFragment;
    this.logInOrOutButton = logInOrOutButton;
    this.profileButton = profileButton;
    this.profileImage = profileImage;
    this.recyclerview = recyclerview;
    this.tagUsername = tagUsername;
    this.toolbarTitle = toolbarTitle;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountLoggedInBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must place getRoot in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountLoggedInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root. When attachToParent is true the
    // parent must be non-null, as addView is called on it below.
    View root = inflater.inflate(R.layout.fragment_account_logged_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountLoggedInBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The first null lookup breaks out of this block, past the constructor call, with id still
    // naming the view that was not found. For example, if appbar and appbar_top exist but
    // bar_constraint does not, id is R.id.bar_constraint and the nine later lookups are skipped.
    missingId: {
      id = R.id.appbar;
      // findChildViewById looks through the root's children and their subtrees, so the root itself
      // never matches. The result is cast to AppBarLayout, and a different class under this id
      // throws ClassCastException.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.appbar_top;
      AppBarLayout appbarTop = ViewBindings.findChildViewById(rootView, id);
      if (appbarTop == null) {
        break missingId;
      }

      id = R.id.bar_constraint;
      ConstraintLayout barConstraint = ViewBindings.findChildViewById(rootView, id);
      if (barConstraint == null) {
        break missingId;
      }

      id = R.id.bottom;
      ConstraintLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.child_fragment;
      FrameLayout childFragment = ViewBindings.findChildViewById(rootView, id);
      if (childFragment == null) {
        break missingId;
      }

      id = R.id.log_in_or_out_button;
      AppCompatTextView logInOrOutButton = ViewBindings.findChildViewById(rootView, id);
      if (logInOrOutButton == null) {
        break missingId;
      }

      id = R.id.profile_button;
      // ImageButton is the framework class, and another view class under this id fails the cast.
      ImageButton profileButton = ViewBindings.findChildViewById(rootView, id);
      if (profileButton == null) {
        break missingId;
      }

      id = R.id.profile_image;
      AppCompatImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.tag_username;
      AppCompatTextView tagUsername = ViewBindings.findChildViewById(rootView, id);
      if (tagUsername == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      AppCompatTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.username;
      AppCompatTextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Runs only when all twelve lookups returned views. The root must itself be a
      // ConstraintLayout or this cast throws.
      return new FragmentAccountLoggedInBinding((ConstraintLayout) rootView, appbar, appbarTop,
          barConstraint, bottom, childFragment, logInOrOutButton, profileButton, profileImage,
          recyclerview, tagUsername, toolbarTitle, username);
    }
    // The resource name, such as package:id/username, makes the message name the missing view
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
