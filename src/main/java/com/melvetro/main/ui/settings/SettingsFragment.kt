/*
 * Shows settings as one RecyclerView whose row layout is chosen by each item's class: headers,
 * switches and a font-size tab strip. A progress overlay covers the screen while the view model
 * fetches notification preferences. The LiveData result hides the overlay and either fills the
 * adapter on success or shows a toast on error. Switches save through each item's set(), and
 * notification switches also send the change to the view model, showing the overlay again.
 */
package com.melvetro.main.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.melvetro.main.R
import com.melvetro.main.core.AppNotifications
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.AppSettings
import com.melvetro.main.core.AppTextSize
import com.melvetro.main.core.BREAKING_NEWS_NOTIFICATION
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.core.roundedIndicator
import com.melvetro.main.databinding.FragmentSettingsBinding
import com.melvetro.main.databinding.ViewSettingFontSizeBinding
import com.melvetro.main.databinding.ViewSettingSwitchBinding
import com.melvetro.main.databinding.ViewSettingTitleBinding
import com.melvetro.main.models.PreferencesResponse
import com.melvetro.main.network.AppResult
import com.melvetro.main.services.notifications.NotificationChannelItem
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsFragment :
    BaseFragmentBinding<SettingsViewModel, FragmentSettingsBinding>(SettingsViewModel::class.java)
{
    /**
     * Shared by the observer and the notification rows, and hidden only by notifPrefsObserver, so
     * once shown it stays until notifPrefsObj emits Success or Error.
     */
    lateinit var progressView: FrameLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        progressView = view.findViewById(R.id.progress_overlay)

        /** Display the progress view until the fetch done.  */
        progressView.visibility = View.VISIBLE
        // Observing before the fetch starts keeps its result from being missed; progressView is
        // lateinit, so it is assigned above before the observer can run.
        viewModel.notifPrefsObj.observe(viewLifecycleOwner, notifPrefsObserver)
        viewModel.getPrefsFromNetwork()
    }

    /**
     * Results that are neither Success nor Error leave the overlay showing and the list unchanged.
     */
    private val notifPrefsObserver : Observer<AppResult<PreferencesResponse>> =
        Observer<AppResult<PreferencesResponse>> { appResult ->
            if (appResult is AppResult.Success) {
                progressView.visibility = View.GONE
                // update adapter and activate UI
                adapter.listEvents = createListEvents()
            }

            if (appResult is AppResult.Error) {
                progressView.visibility = View.GONE
                Toast.makeText(context, "Error getting Notification Preferences", Toast.LENGTH_SHORT).show()
            }
        }

    fun createListEvents() : ListEvents<Any>
    {
        // The spread operator flattens the enum arrays in place: with 2 AppSettings and 3
        // AppNotifications the list holds 9 rows, header, font row, 2 switches, header,
        // breaking-news switch, 3 switches.
        val rows = arrayOf( "General", FontSizeSpot, *AppSettings.values(),
            "Notifications", BREAKING_NEWS_NOTIFICATION, *AppNotifications.values())
        return ListEvents( *rows )
    }

    override fun getBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSettingsBinding {
        val binding = FragmentSettingsBinding.inflate(inflater)
        // Back asks the host activity to go back, and does nothing if the fragment is detached.
        binding.back.back.visibility = View.VISIBLE
        binding.back.back.setOnClickListener {
            activity?.onBackPressed()
        }
        // The adapter exists from construction, but its rows are set only when the preferences
        // fetch succeeds.
        binding.recyclerview.adapter = adapter
        return binding
    }

    val adapter = RecyclerAdapterBinding<Any> {

        String::class.addRecyclerViewHolder(ViewSettingTitleBinding::inflate) { row, title ->
            row.title.setText(title)
        }

        AppSettings::class.addRecyclerViewHolder(ViewSettingSwitchBinding::inflate) { row, setting ->
            row.title.setText(setting.title)
            // The saved value is set before the listener is attached, and the listener of the
            // item a recycled row showed before is dropped first, so restoring the switch state
            // calls no set().
            row.switchItem.setOnCheckedChangeListener(null)
            row.switchItem.setChecked(setting.get())
            row.switchItem.setOnCheckedChangeListener { compoundButton, isChecked -> setting.set(isChecked) }
        }

        BREAKING_NEWS_NOTIFICATION::class.addRecyclerViewHolder(ViewSettingSwitchBinding::inflate) { row, breakingNews ->
            row.title.setText(breakingNews.title)
            row.switchItem.setOnCheckedChangeListener(null)
            row.switchItem.setChecked(breakingNews.get())
            row.switchItem.setOnCheckedChangeListener { compoundButton, isChecked ->
                breakingNews.set(isChecked)
                // The choice is saved first; only when it is turned on while the OS has this
                // channel disabled are system notification settings opened, and with no activity
                // the listener just returns.
                if (isChecked && !NotificationChannelItem.BREAKING_NEWS.isChannelEnabledOS()) {
                    NotificationChannelItem.BREAKING_NEWS.openNotificationSettings(activity?:return@setOnCheckedChangeListener)
                }
            }
        }

        AppNotifications::class.addRecyclerViewHolder(ViewSettingSwitchBinding::inflate) { row, notifItem ->
            row.title.setText(notifItem.title)
            row.switchItem.setOnCheckedChangeListener(null)
            row.switchItem.setChecked(notifItem.get())
            row.switchItem.setOnCheckedChangeListener { compoundButton, isChecked ->
                notifItem.set(isChecked)
                // The local value is already set before the view model sends it, and the overlay
                // shown here waits on the next notifPrefsObj result.
                lifecycleScope.launch(Dispatchers.Main) {
                    progressView.visibility = View.VISIBLE
                    viewModel.updateNotificationPref(notifItem, isChecked)
                }
            }
        }

        FontSizeSpot::class.addRecyclerViewHolder(ViewSettingFontSizeBinding::inflate) { row, _ ->
            row.fontType.removeAllTabs()
            row.fontType.clearOnTabSelectedListeners()
            row.fontType.roundedIndicator()
            for (textSize in AppTextSize.values()) {
                row.fontType.addTab(row.fontType.newTab().setText(textSize.title))
            }
            // Tabs are added in values() order, so the saved ordinal is the tab index; selecting
            // before the listener is attached keeps this restore from writing the preference back.
            row.fontType.getTabAt(AppPreferences.textSize.ordinal)?.select()
            row.fontType.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The tab position maps back to the enum by index, e.g. the second tab stores
                    // AppTextSize.values()[1].
                    tab?.let { AppPreferences.textSize = AppTextSize.values()[it.position] }
                }
                override fun onTabUnselected(tab: TabLayout.Tab?) { }
                override fun onTabReselected(tab: TabLayout.Tab?) { }
            })
        }
    }
}
