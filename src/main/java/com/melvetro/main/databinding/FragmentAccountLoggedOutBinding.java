/*
 * Gives typed references to the four child views of fragment_account_logged_out, three buttons and
 * a FrameLayout, under a ConstraintLayout root. inflate delegates to bind, which builds the
 * binding only once all four views are found and otherwise throws with the missing view's resource
 * name.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

public final class FragmentAccountLoggedOutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton loginButton;

  @NonNull
  public final FrameLayout loginHolder;

  @NonNull
  public final AppCompatButton privacy;

  @NonNull
  public final AppCompatButton termsOfUse;

  private FragmentAccountLoggedOutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton loginButton, @NonNull FrameLayout loginHolder,
      @NonNull AppCompatButton privacy, @NonNull AppCompatButton termsOfUse) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.loginHolder = loginHolder;
    this.privacy = privacy;
    this.termsOfUse = termsOfUse;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountLoggedOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountLoggedOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. attachToParent true needs a non-null parent, because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_account_logged_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountLoggedOutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run in field order and the first failure breaks out with id set to that view. For
    // example, if loginButton and login_holder exist but privacy does not, the message names
    // privacy and terms_of_use is never checked.
    missingId: {
      id = R.id.loginButton;
      AppCompatButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_holder;
      // A FrameLayout found below the root, which the binding only holds and adds nothing to.
      FrameLayout loginHolder = ViewBindings.findChildViewById(rootView, id);
      if (loginHolder == null) {
        break missingId;
      }

      id = R.id.privacy;
      AppCompatButton privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.terms_of_use;
      AppCompatButton termsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUse == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a tree rooted in another class throws here even
      // with all four views present.
      return new FragmentAccountLoggedOutBinding((ConstraintLayout) rootView, loginButton,
          loginHolder, privacy, termsOfUse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
