/*
 * Shared helpers for unit conversion, LiveData creation and one-shot observing, coroutine
 * launching, duration formatting, Moshi map conversion, opening URLs, and dialog and toast
 * styling. The one-shot observers build on each other: onSuccess suspends on observeOnceSuccess,
 * which filters observeOnceNotNull, which removes itself after the first non-null value.
 */
package com.melvetro.main.core

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvetro.main.R
import com.melvetro.main.network.AppResult
import com.melvetro.main.utils.urls.UrlPath
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Types
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.floor
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Divides by the system display density and truncates, so at density 2.75, 100 px gives 36.
 */
fun Int.toDp(): Int = (this / Resources.getSystem().getDisplayMetrics().density).toInt()

/**
 * Multiplies by density and truncates, so 10 dp at density 2.75 gives 27.
 */
fun Int.toPx(): Int = (this * Resources.getSystem().getDisplayMetrics().density).toInt()

fun Int.secToMilli(): Long = this * 1000L
/**
 * Integer division happens before the conversion, so 1999 ms becomes 1.
 */
fun Int.milliToSec(): Long = (this / 1000).toLong()
fun Long.secToMilli(): Long = this * 1000
fun Float.milliToSec(): Float = this / 1000

/**
 * Only 1 maps to true; 2 and -1 both map to false.
 */
fun Int.toBool(): Boolean = this == 1
fun Boolean.toInt(): Int = if (this) 1 else 0

inline fun <reified T: Any> Any?.asInstance(): T? {
    return this as? T
}

/**
 * context must be an Activity or the cast throws. The inflated custom layout replaces the toast's
 * view, and gravity is applied with zero offsets.
 */
fun Toast.createToast(context: Context, message: String, gravity: Int, duration: Int) {
    val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val layout = inflater.inflate(
        R.layout.custom_toast,
        (context as Activity).findViewById(R.id.custom_toast_container)
    )
    layout.findViewById<TextView>(R.id.text).text = message
    this.apply {
        setGravity(gravity, 0, 0)
        setDuration(Toast.LENGTH_LONG)
        view = layout
        show()
    }
}

fun <T: Any> KClass<T>.mutableLiveData() = MutableLiveData<T>()

/**
 * Seeds the LiveData with the receiver as its initial value, unlike the KClass overload above,
 * which starts empty.
 */
fun <T> T.mutableLiveData() = MutableLiveData<T>().apply { value = this@mutableLiveData }

/**
 * postValue may be called off the main thread; values posted before delivery collapse to the last
 * one.
 */
fun <T: Any> MutableLiveData<T>.post(value: T) { postValue(value) }

fun TabLayout.roundedIndicator() { setSelectedTabIndicator(ContextCompat.getDrawable(this.context, R.drawable.white_rect)) }

/**
 * These launch in GlobalScope, so their work is not cancelled along with any screen. thread uses
 * the Default dispatcher.
 */
fun uiThread(callback: suspend CoroutineScope.() -> Unit) { GlobalScope.launch(Dispatchers.Main) { callback() } }

fun ioThread(callback: suspend CoroutineScope.() -> Unit) { GlobalScope.launch(Dispatchers.IO) { callback() } }

fun thread(callback: suspend CoroutineScope.() -> Unit) { GlobalScope.launch { callback() } }

/**
 * Splits millis into hours, minutes and seconds. For 3725000 ms: s is 3725, m is 62, h is 1 and mr
 * is 2, and the seconds are 3725 - 120 - 3600 = 5, so it formats (1, 2, 5). Negative input returns
 * the unknown-duration string.
 */
fun timestampToMSS(millis: Long): String {
    val s = floor(millis / 1000.0).toInt()
    val m = s / 60
    val h = m / 60
    val hr = h * 60
    val mr = m - hr
    return if (millis < 0L) {
        app.getString(R.string.duration_unknown)
    } else {
        app.getString(R.string.duration_format).format(h, mr, s - (mr * 60) - (hr * 60))
    }
}

/**
 * Parses a JSON object into a String-keyed map of T. It returns an empty map when parsing throws
 * or yields null.
 */
inline fun <reified T> mapOfJson(string: String): Map<String, T> = try {
    moshi.adapter<Map<String, T>>(Types.newParameterizedType(Map::class.java, String::class.java, T::class.java)).fromJson(string)
} catch (e: Exception) {
    null
} ?: mapOf()

fun Activity.customTab(url: String) {
    val finalUrl = if (!Patterns.WEB_URL.matcher(url).matches()) { "https://$url" } else url
    // A failed launch, such as having no app to handle the intent, is logged to Crashlytics with
    // the URL and otherwise ignored.
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLUtil.guessUrl(finalUrl))))
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        FirebaseCrashlytics.getInstance().log("FAILED URL: $finalUrl")
    }
}

fun Activity.customTab(urlPath: UrlPath.SimpleUrlPath) { customTab(urlPath.urlPath()) }

infix fun <T, R> T.pair(item: R) = Pair(this, item)

fun safeParseUri(url: String?): Uri? = try { Uri.parse(url) } catch (e: Exception) { null }

@JvmName("safeParseUriExt")
fun String?.safeParseUri(): Uri? = safeParseUri(this)

/**
 * Returns null instead of throwing when serialization fails.
 */
inline fun <reified T> mapToJson(map: Map<String, T>): String? = try { moshi.adapter<Map<String, T>>(Types.newParameterizedType(Map::class.java, String::class.java, T::class.java)).toJson(map) } catch (e: Exception) { null }

fun androidx.appcompat.app.AlertDialog.Builder.showButtonColors(): androidx.appcompat.app.AlertDialog {
    val dialog = show()
    dialog.showButtonColors()
    return dialog
}

fun Context.mustBeLoggedInDialog(toDo: String) = AlertDialog.Builder(this)
    .setPositiveButton("Dismiss") { _,_ -> }
    .setTitle("Whoops!")
    .setMessage("This feature is only available to paid subscribers.  You must log in to your account to $toDo")
    .showButtonColors()

/** Shows the dialog if needed and tints its buttons. */
fun AlertDialog.showButtonColors() = run {
    // The buttons exist only after the dialog is shown, so show must come before tinting.
    if (!isShowing) show()
    getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.resources.getColor(R.color.selected_color))
    getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.resources.getColor(R.color.darkGrey))
    getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.resources.getColor(R.color.darkGrey))
}

/**
 * Null values are skipped and leave the observer attached. After the first non-null value, the
 * observer removes itself.
 */
fun <T> LiveData<out T?>.observeOnceNotNull(lifecycleOwner: LifecycleOwner, callback: (T) -> Unit) = observe(lifecycleOwner, object : Observer<T?> {
    override fun onChanged(t: T?) {
        if (t == null) return
        callback(t)
        removeObserver(this)
    }
})

fun View.visible() { visibility = View.VISIBLE }

fun View.gone() { visibility = View.GONE }

fun SwipeRefreshLayout.default() { setColorSchemeResources(R.color.colorPrimary) }

/**
 * The first non-null value ends observation even when it is not Success; in that case callback is
 * never called.
 */
fun <T> LiveData<out AppResult<T>?>.observeOnceSuccess(lifecycleOwner: LifecycleOwner, callback: (T) -> Unit) =
    observeOnceNotNull(lifecycleOwner) { when (it) { is AppResult.Success -> callback(it.data); else -> {} } }

/**
 * Suspends until the first non-null value arrives, and stays suspended if that value is not
 * Success. It must run on the main thread, as LiveData.observe requires.
 */
suspend fun <T> LiveData<AppResult<T>>.onSuccess(lifecycleOwner: LifecycleOwner) = suspendCoroutine<T> { cont ->
    observeOnceSuccess(lifecycleOwner) { cont.resume(it) }
}

object CustomExtensions {}
