/*
 * Gives typed, final references to the ten child views of the fragment_accept_terms layout and its
 * ConstraintLayout root. Both inflate overloads inflate the layout and pass the tree to bind,
 * which may also be called on a tree inflated elsewhere. bind calls the private constructor only
 * after every view is found, so a returned binding never holds a null view.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

public final class FragmentAcceptTermsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView acceptTerms;

  @NonNull
  public final AppCompatCheckBox all;

  @NonNull
  public final AppCompatCheckBox communityGuidelines;

  @NonNull
  public final AppCompatTextView communityGuidelinesText;

  @NonNull
  public final AppCompatCheckBox privacyPolicy;

  @NonNull
  public final AppCompatTextView privacyPolicyText;

  @NonNull
  public final AppCompatButton proceed;

  /**
   * Declared as a plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View spacer;

  @NonNull
  public final AppCompatCheckBox termsAndConditions;

  @NonNull
  public final AppCompatTextView termsAndConditionsText;

  private FragmentAcceptTermsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView acceptTerms, @NonNull AppCompatCheckBox all,
      @NonNull AppCompatCheckBox communityGuidelines,
      @NonNull AppCompatTextView communityGuidelinesText,
      @NonNull AppCompatCheckBox privacyPolicy, @NonNull AppCompatTextView privacyPolicyText,
      @NonNull AppCompatButton proceed, @NonNull View spacer,
      @NonNull AppCompatCheckBox termsAndConditions,
      @NonNull AppCompatTextView termsAndConditionsText) {
    this.rootView = rootView;
    this.acceptTerms = acceptTerms;
    this.all = all;
    this.communityGuidelines = communityGuidelines;
    this.communityGuidelinesText = communityGuidelinesText;
    this.privacyPolicy = privacyPolicy;
    this.privacyPolicyText = privacyPolicyText;
    this.proceed = proceed;
    this.spacer = spacer;
    this.termsAndConditions = termsAndConditions;
    this.termsAndConditionsText = termsAndConditionsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAcceptTermsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are built for the root, so the caller must add it to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAcceptTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build the root's layout params. attachToRoot false
    // makes inflate return the layout root rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_accept_terms, parent, false);
    // Attaching requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAcceptTermsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A failed lookup breaks out of this block past the return, leaving id set to the view that
    // was missing. For example, if accept_terms is found but all is not, id is R.id.all at the
    // break and the later eight views are never looked up.
    missingId: {
      id = R.id.accept_terms;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      // A view found with the wrong class throws ClassCastException here rather than breaking out.
      AppCompatTextView acceptTerms = ViewBindings.findChildViewById(rootView, id);
      if (acceptTerms == null) {
        break missingId;
      }

      id = R.id.all;
      AppCompatCheckBox all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.community_guidelines;
      AppCompatCheckBox communityGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (communityGuidelines == null) {
        break missingId;
      }

      id = R.id.community_guidelines_text;
      AppCompatTextView communityGuidelinesText = ViewBindings.findChildViewById(rootView, id);
      if (communityGuidelinesText == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      AppCompatCheckBox privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text;
      AppCompatTextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.proceed;
      AppCompatButton proceed = ViewBindings.findChildViewById(rootView, id);
      if (proceed == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions;
      AppCompatCheckBox termsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditions == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions_text;
      AppCompatTextView termsAndConditionsText = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsText == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so a tree with another root class fails here
      // even when every child was found.
      return new FragmentAcceptTermsBinding((ConstraintLayout) rootView, acceptTerms, all,
          communityGuidelines, communityGuidelinesText, privacyPolicy, privacyPolicyText, proceed,
          spacer, termsAndConditions, termsAndConditionsText);
    }
    // getResourceName maps the numeric id back to its full resource name, of the form
    // package:id/entry, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
