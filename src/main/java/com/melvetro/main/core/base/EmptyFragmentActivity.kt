/*
 * Hosts a single fragment chosen by the starting intent, so any BaseFragment screen can be shown
 * as its own activity. Callers build the intent with one of the newIntent overloads, which attach
 * either a FragmentActivityConfig or a FragmentWebViewActivityConfig as a parcelable extra.
 * onCreate checks those extras in that order, creates the fragment by reflection through its
 * no-argument constructor and puts it into the root view of the Empty layout. The config classes
 * parcel the fragment's class name rather than the class itself and resolve it again with
 * Class.forName.
 */
package com.melvetro.main.core.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import com.melvetro.main.core.base.fragments.BaseFragment
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.core.base.fragments.WebViewFragment
import com.melvetro.main.core.base.fragments.argumentsElseCreate
import com.melvetro.main.core.ktx.putItem
import com.melvetro.main.databinding.EmptyBinding
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

class EmptyFragmentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(EmptyBinding.inflate(LayoutInflater.from(this)).apply {
            setContentView(root)
        }) {
            // A recreated activity keeps the fragment that the fragment manager restored.
            if (savedInstanceState != null) return
            // Plain fragment config first, then a web view fragment that gets its config as argument
            val fragment = intent.getParcelableExtra<FragmentActivityConfig>("fragmentActivityConfig")
                ?.fragmentType?.createInstance()
                ?: intent.getParcelableExtra<FragmentWebViewActivityConfig>("fragmentWebViewActivityConfig")
                    ?.let { config ->
                        config.fragmentType.createInstance().apply {
                            // The new web view fragment receives its config through its arguments.
                            argumentsElseCreate().putItem(config.webViewConfig)
                        }
                    }
                ?: return
            // This line is reached only when one of the extras produced a fragment, and without
            // either extra the activity stays empty. The canonical class name serves as the
            // fragment tag, and replace clears whatever the container held.
            supportFragmentManager.beginTransaction()
                .replace(root.id, fragment, fragment::class.java.canonicalName)
                .commit()
        }
    }

    @Parcelize
    data class FragmentActivityConfig(private val fragmentTypeString: String) :
        Parcelable {
        companion object {
            fun from(fragmentType: KClass<out BaseFragment>): FragmentActivityConfig {
                // Only classes with a canonical name can be passed, because local or anonymous
                // classes give null here and the !! throws.
                return FragmentActivityConfig(fragmentType.java.canonicalName!!)
            }
        }
        /**
         * The class is looked up by name on every read, since the parcel holds only the string.
         */
        val fragmentType: KClass<out BaseFragment>
            get() = Class.forName(fragmentTypeString).kotlin as KClass<out BaseFragment>
    }

    @Parcelize
    data class FragmentWebViewActivityConfig(
        private val fragmentTypeString: String,
        val webViewConfig: WebViewConfig
    ) : Parcelable {
        companion object {
            fun from(
                fragmentType: KClass<out WebViewFragment<*>>,
                webViewConfig: WebViewConfig
            ): FragmentWebViewActivityConfig {
                // The same canonical-name rule applies here as in FragmentActivityConfig.from.
                return FragmentWebViewActivityConfig(fragmentType.java.canonicalName!!, webViewConfig)
            }
        }
        val fragmentType: KClass<out WebViewFragment<*>>
            get() = Class.forName(fragmentTypeString).kotlin as KClass<out WebViewFragment<*>>
    }

    companion object {
        /**
         * The extra keys used by both overloads must match the keys that onCreate reads.
         */
        fun newIntent(context: Context, fragmentActivityConfig: FragmentActivityConfig): Intent {
            return Intent(
                context,
                EmptyFragmentActivity::class.java
            ).putExtra("fragmentActivityConfig", fragmentActivityConfig)
        }
        fun newIntent(context: Context, fragmentWebViewActivityConfig: FragmentWebViewActivityConfig): Intent {
            return Intent(
                context,
                EmptyFragmentActivity::class.java
            ).putExtra("fragmentWebViewActivityConfig", fragmentWebViewActivityConfig)
        }
    }
}
