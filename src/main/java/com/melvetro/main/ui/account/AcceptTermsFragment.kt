/*
 * Shows the terms screen: three policy checkboxes, an "all" checkbox and a proceed button, with
 * each policy's label opening that policy's page in a web view dialog. Every checkbox change goes
 * through checkButton. It enables proceed only while all four boxes are ticked, and it clears
 * "all" whenever a policy is unticked. Pressing proceed stores acceptance in AppPreferences, sets
 * RESULT_OK on the host activity and goes back.
 */
package com.melvetro.main.ui.account

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.databinding.FragmentAcceptTermsBinding
import com.melvetro.main.ui.dialog.Dialogs
import com.melvetro.main.ui.webview.util.ntbLoad
import com.melvetro.main.utils.urls.UrlPath

class AcceptTermsFragment : BaseFragmentBinding<AcceptTermsViewModel, FragmentAcceptTermsBinding>(AcceptTermsViewModel::class.java) {
    override fun getBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAcceptTermsBinding {
        val b = FragmentAcceptTermsBinding.inflate(inflater, container, false)

        // The result is set before going back, so if the back press finishes the activity, it
        // finishes with RESULT_OK.
        b.proceed.setOnClickListener {
            AppPreferences.termsAccepted = true
            activity?.setResult(Activity.RESULT_OK)
            activity?.onBackPressed()
        }
        b.privacyPolicy.setOnCheckedChangeListener { _, _ ->
            b.checkButton()
        }
        b.termsAndConditions.setOnCheckedChangeListener { _, _ ->
            b.checkButton()
        }
        b.communityGuidelines.setOnCheckedChangeListener { _, _ ->
            b.checkButton()
        }
        b.all.setOnCheckedChangeListener { _, value ->
            if (value) {
                // Ticking "all" is refused unless every policy is already ticked: a dialog
                // explains why and the box is reset.
                if (!b.termsAndConditions.isChecked || !b.privacyPolicy.isChecked || !b.communityGuidelines.isChecked) {
                    AlertDialog.Builder(b.root.context)
                        .setTitle(R.string.terms_conditions)
                        .setMessage("Please view and accept each policy before you can continue")
                        .setPositiveButton(R.string.ok) { di, _ ->
                            di?.dismiss()
                        }
                        .show()
                    // Setting isChecked here calls this listener again with false. That pass skips
                    // the dialog and just runs checkButton.
                    b.all.isChecked = false
                }
            }

            b.checkButton()
        }

        // Each label opens its own UrlPath page. The checkbox beside it is still ticked
        // separately.
        configText(b.termsAndConditionsText, this, UrlPath.TERMS)
        configText(b.privacyPolicyText, this, UrlPath.PRIVACY)
        configText(b.communityGuidelinesText, this, UrlPath.COMMUNITY_GUIDELINES)

        return b
    }

    /**
     * Example: with privacy and guidelines ticked but terms unticked, policiesChecked ends false,
     * so "all" is cleared and proceed is disabled. With all three ticked, proceed still waits for
     * "all".
     */
    private fun FragmentAcceptTermsBinding.checkButton() {
        var policiesChecked = privacyPolicy.isChecked
        // policiesChecked ends true only when privacy, terms and guidelines are all ticked.
        if (termsAndConditions.isChecked) policiesChecked = policiesChecked && communityGuidelines.isChecked
        else policiesChecked = false
        // Clearing "all" re-enters its listener, which calls checkButton again. That second pass
        // finds "all" already false and changes nothing more.
        if (!policiesChecked) all.isChecked = false
        proceed.isEnabled = all.isChecked && policiesChecked
    }



    private fun configText(t: TextView, frag: AcceptTermsFragment, url: UrlPath.SimpleUrlPath) {
        // The underline and accent colour mark the label as a link.
        t.paintFlags = t.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        t.setTextColor(ContextCompat.getColor(t.context, R.color.selected_color))
        t.setOnClickListener {
            // The activity is read at click time, and the click does nothing if the fragment is no
            // longer attached.
            val a = frag.activity ?: return@setOnClickListener
            Dialogs.createWebViewDialog(a, Dialogs.WebViewDialog(
                WebViewConfig(url.urlPath()),
                createLayout = {
                    webviewHolder.webview.ntbLoad(url.urlPath())
                },
            )).show()
        }
    }
}
