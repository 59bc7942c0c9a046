/*
 * Gives typed, final references to the five child views of fragment_podcast_detail, among them an
 * image view, text views and an AppBarLayout, under a ConstraintLayout root. Inflation always goes
 * through bind, which constructs the binding only when all five views are found and otherwise
 * throws with the missing view's resource name.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.appbar.AppBarLayout;

public final class FragmentPodcastDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final TextView podcastTitle;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Typed as AppBarLayout, so the view under R.id.toolbar must be that class or bind throws
   * ClassCastException.
   */
  @NonNull
  public final AppBarLayout toolbar;

  private FragmentPodcastDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView close, @NonNull AppCompatTextView description,
      @NonNull TextView podcastTitle, @NonNull AppCompatTextView title,
      @NonNull AppBarLayout toolbar) {
    this.rootView = rootView;
    this.close = close;
    this.description = description;
    this.podcastTitle = podcastTitle;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPodcastDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPodcastDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root, and with attachToParent true the
    // parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.fragment_podcast_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPodcastDetailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run in field order, and id keeps the one that failed. If close, description and
    // podcast_title exist but title does not, the message names title and toolbar is never looked
    // up.
    missingId: {
      id = R.id.close;
      // Only the root's children and their subtrees are searched, and a view of another class
      // under this id fails the cast rather than breaking out.
      AppCompatImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.podcast_title;
      TextView podcastTitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastTitle == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      AppBarLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so another root class throws here even with every
      // child present.
      return new FragmentPodcastDetailBinding((ConstraintLayout) rootView, close, description,
          podcastTitle, title, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
