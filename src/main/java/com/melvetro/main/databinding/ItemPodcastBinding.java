/*
 * Binds the item_podcast layout: a ConstraintLayout root holding ten views, which are text fields,
 * two image buttons, a FrameLayout and two progress bars. Both inflate overloads inflate the
 * layout without attaching, optionally add it to the parent and hand the root to bind. bind
 * resolves every child by id in a fixed order and builds the binding only when all ten are found.
 * Otherwise it throws, naming the first missing id. The fields are final, so a binding always
 * points at the views of the one tree it was built from.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

public final class ItemPodcastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatImageButton download;

  @NonNull
  public final AppCompatTextView duration;

  @NonNull
  public final AppCompatTextView minLeft;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final ProgressBar timeProgress;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatImageButton watch;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ItemPodcastBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView date,
      @NonNull AppCompatTextView description, @NonNull AppCompatImageButton download,
      @NonNull AppCompatTextView duration, @NonNull AppCompatTextView minLeft,
      @NonNull FrameLayout progress, @NonNull ProgressBar progressbar,
      @NonNull ProgressBar timeProgress, @NonNull AppCompatTextView title,
      @NonNull AppCompatImageButton watch) {
    this.rootView = rootView;
    this.date = date;
    this.description = description;
    this.download = download;
    this.duration = duration;
    this.minLeft = minLeft;
    this.progress = progress;
    this.progressbar = progressbar;
    this.timeProgress = timeProgress;
    this.title = title;
    this.watch = watch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPodcastBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPodcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so the inflater returns the layout root
    // itself rather than the parent. That root is what bind needs.
    View root = inflater.inflate(R.layout.item_podcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPodcastBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookup order decides the error message. If both download and watch are missing, the search
    // stops at download and the message names download only.
    missingId: {
      id = R.id.date;
      AppCompatTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.download;
      AppCompatImageButton download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.duration;
      AppCompatTextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.min_left;
      AppCompatTextView minLeft = ViewBindings.findChildViewById(rootView, id);
      if (minLeft == null) {
        break missingId;
      }

      id = R.id.progress;
      // Unlike the two ProgressBar views looked up next, this one is a FrameLayout. The declared
      // type must match the view in the layout, or the assignment throws ClassCastException.
      FrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.time_progress;
      ProgressBar timeProgress = ViewBindings.findChildViewById(rootView, id);
      if (timeProgress == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.watch;
      AppCompatImageButton watch = ViewBindings.findChildViewById(rootView, id);
      if (watch == null) {
        break missingId;
      }

      // The root cast assumes the top view of item_podcast is a ConstraintLayout. Any other root
      // type throws ClassCastException here.
      return new ItemPodcastBinding((ConstraintLayout) rootView, date, description, download,
          duration, minLeft, progress, progressbar, timeProgress, title, watch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
