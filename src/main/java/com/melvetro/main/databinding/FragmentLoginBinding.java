/*
 * Gives typed, final references to the twelve views of the fragment_login layout under a
 * ConstraintLayout root, among them two text inputs, three buttons, a progress bar and two
 * constraint guidelines. Both inflate overloads inflate the layout and pass it to bind. bind
 * resolves all twelve ids in order and calls the private constructor only when none is missing. A
 * returned binding therefore has every field non-null, and a missing view makes bind throw with
 * its resource name instead.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextView error;

  @NonNull
  public final AppCompatButton forgotPassword;

  @NonNull
  public final AppCompatButton guestButton;

  /**
   * Guidelines are held like any other view, so bind fails if either guideline id is absent from
   * the layout.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final AppCompatButton loginButton;

  @NonNull
  public final TextView noaccount;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final FrameLayout passwordResetHolder;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final AppCompatImageView topImage;

  private FragmentLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText emailInput, @NonNull TextView error,
      @NonNull AppCompatButton forgotPassword, @NonNull AppCompatButton guestButton,
      @NonNull Guideline guideline, @NonNull Guideline guideline2,
      @NonNull AppCompatButton loginButton, @NonNull TextView noaccount,
      @NonNull TextInputEditText passwordInput, @NonNull FrameLayout passwordResetHolder,
      @NonNull ProgressBar spinner, @NonNull AppCompatImageView topImage) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.error = error;
    this.forgotPassword = forgotPassword;
    this.guestButton = guestButton;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.loginButton = loginButton;
    this.noaccount = noaccount;
    this.passwordInput = passwordInput;
    this.passwordResetHolder = passwordResetHolder;
    this.spinner = spinner;
    this.topImage = topImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root has no parent layout params until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root because attachToRoot is false, and the parent, if any, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // When attaching, parent must be non-null since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The first null lookup breaks out past the constructor call with id holding the missing view.
    // For example, if emailInput and error exist but forgotPassword does not, id is
    // R.id.forgotPassword at the break and the nine later lookups never run.
    missingId: {
      id = R.id.emailInput;
      // findChildViewById searches within the root's children, never the root itself. The result
      // is cast to TextInputEditText, so a view of another class under this id throws
      // ClassCastException.
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.forgotPassword;
      AppCompatButton forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.guestButton;
      AppCompatButton guestButton = ViewBindings.findChildViewById(rootView, id);
      if (guestButton == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.loginButton;
      AppCompatButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.noaccount;
      TextView noaccount = ViewBindings.findChildViewById(rootView, id);
      if (noaccount == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_reset_holder;
      FrameLayout passwordResetHolder = ViewBindings.findChildViewById(rootView, id);
      if (passwordResetHolder == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.top_image;
      AppCompatImageView topImage = ViewBindings.findChildViewById(rootView, id);
      if (topImage == null) {
        break missingId;
      }

      // Reached only after all twelve views were found. The root must itself be a ConstraintLayout
      // or this cast throws.
      return new FragmentLoginBinding((ConstraintLayout) rootView, emailInput, error,
          forgotPassword, guestButton, guideline, guideline2, loginButton, noaccount, passwordInput,
          passwordResetHolder, spinner, topImage);
    }
    // getResourceName turns the id held at the break into a name like package:id/spinner for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
