/*
 * Gives activities that extend it shared UI plumbing: keyboard visibility tracking, a toolbar that
 * navigates back, a WebView file-chooser flow, and LiveData helpers bound to the activity's
 * lifecycle. A lifecycle observer registered at construction installs a layout listener that
 * publishes keyboard state through keyboardState, and checks the stored login's expiry on each
 * resume. requestForResult either shows an upload-or-camera dialog or launches the chooser's own
 * intent. Both paths go through startForResult, which registers a one-shot callback in
 * onActivityResultCallback, and onActivityResult fans each result out to those callbacks.
 * Permission results go to PermissionManager first, then every registered permissions-updated
 * callback runs.
 */
package com.melvetro.main.core.base

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.livedata.NonNullLiveData
import com.melvetro.main.core.livedata.NonNullMutableLiveData
import com.melvetro.main.services.AppPermissions
import com.melvetro.main.services.PermissionManager
import com.melvetro.main.ui.webview.util.ValueCallbackForResult

import java.io.File
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("unused")
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Used as the prefix of the temp file passed to getPhotoFileLocation, not as the final file
     * name.
     */
    internal val PHOTO_FILE_NAME = "tempNTBphoto.jpg"

    val prefs: AppPreferences
        get() = AppPreferences
    /**
     * Starts false and is written only by the layout listener below; other code reads it through
     * the read-only keyboardState view.
     */
    internal val mutableKeyboardShowing = NonNullMutableLiveData<Boolean>(false)
    val keyboardState: NonNullLiveData<Boolean> = mutableKeyboardShowing

    /**
     * The observer is added during construction so it sees this activity's own ON_CREATE.
     * Lifecycle dispatches ON_CREATE after onCreate returns, so a content view set there already
     * exists when the keyboard listener is attached.
     */
    init {
        lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun create()
            {
                setKeyboardVisibilityListener()

            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                prefs.login?.let {
                    // expiresAt is multiplied by 1000, so it is treated as seconds; Date takes
                    // milliseconds.
                    var lastDate = Date(it.expiresAt * 1000L)
                    val diff = Date().time - lastDate.time

                    // diff is negative while the expiry is still ahead. The conversion truncates
                    // toward zero, so an expiry 36 hours ahead gives -1 and falls through, while 3
                    // days ahead gives -3 and returns.
                    val diffDays: Long = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)

                    // Nothing to do while the login is valid for more than another day
                    if(diffDays < -1) return

                    GlobalScope.launch(Dispatchers.IO) {
                        delay(2000)
                    }
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun destroyed() {

            }

        })

    }

    /**
     * Whether the activity is currently resumed.
     */
    protected var isAppForegrounded: Boolean = false

    override fun onResume() {
        super.onResume()
        isAppForegrounded = true
    }

    override fun onPause() {
        super.onPause()
        isAppForegrounded = false
    }

    /**
     * The navigation icon pops the fragment back stack instead of finishing the activity. The
     * title is hidden, so only the up arrow shows.
     */
    fun toolbarBack(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        toolbar.setNavigationOnClickListener { supportFragmentManager.popBackStack() }
    }

    /**
     * Returns silently if there is no content view or it has no child, so it must run after
     * setContentView. The listener it adds is never removed.
     */
    private fun setKeyboardVisibilityListener() {
        val parentView = (findViewById<View>(android.R.id.content) as? ViewGroup) ?: return

        if (parentView.childCount == 0) return

        with(parentView.getChildAt(0)) {
            this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                private val rect: Rect = Rect()
                private val defaultKeyboardHeightDP = 100
                // 100 dp plus 48 dp on Lollipop and later, giving 148 dp; at density 2.0 that
                // becomes 296 px in onGlobalLayout.
                private val EstimatedKeyboardDP =
                    defaultKeyboardHeightDP + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 48 else 0)
                private var alreadyOpen = false

                override fun onGlobalLayout() {
                    val estimatedKeyboardHeight = TypedValue
                        .applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            EstimatedKeyboardDP.toFloat(),
                            this@with.resources.displayMetrics
                        ).toInt()

                    this@with.getWindowVisibleDisplayFrame(rect)
                    // The root view's height minus the visible frame's height is the space covered
                    // by the keyboard or other window insets; a diff of at least the estimate
                    // counts as keyboard shown.
                    val heightDiff = this@with.rootView.height - (rect.bottom - rect.top)

                    val isShown = heightDiff >= estimatedKeyboardHeight

                    // Only changes are pushed, so observers see open and close transitions rather
                    // than every layout pass.
                    if (isShown == alreadyOpen) {
                        return
                    }

                    alreadyOpen = isShown

                    mutableKeyboardShowing.value = isShown
                }

            })

        }

    }


    /**
     * Passing null tells the WebView callback that nothing was chosen.
     */
    private fun requestForResultFailed(result: ValueCallbackForResult<Array<Uri>>) {
        result.filePathCallback.onReceiveValue(null)
    }
    /**
     * Returns false only when no activity handles the intent; the failure is then already reported
     * to the callback and a toast shown.
     */
    private fun startForResult(activity: BaseActivity, result: ValueCallbackForResult<Array<Uri>>, intent: Intent, function: (Int, Int, Intent?) -> Unit): Boolean {
        var success = true
        // One-shot callback: unregisters itself after the first activity result
        lateinit var ref: (Int, Int, Intent?) -> Unit
        try {
            // A result with another request code or a non-OK result code is reported as a failure.
            // In every case the lambda removes itself after one call.
            ref = { requestCode: Int, resultCode: Int, data: Intent? ->
                if (requestCode == result.requestCode && resultCode == Activity.RESULT_OK) {
                    function(requestCode, resultCode, data)
                } else {
                    requestForResultFailed(result)
                }
                activity.onActivityResultCallback.remove(ref)
            }
            // Registered before the activity is started so that an immediate result is not missed.
            // If the start throws, the catch below unregisters it again.
            activity.onActivityResultCallback.add(ref)
            activity.startActivityForResult(intent, result.requestCode)
        } catch (e: ActivityNotFoundException) {
            activity.onActivityResultCallback.remove(ref)
            requestForResultFailed(result)
            Toast.makeText(activity, "Cannot open file chooser", Toast.LENGTH_LONG).show()
            success = false
        }
        return success
    }

    fun requestForResult(filePathCallback: ValueCallbackForResult<Array<Uri>>): Boolean {
        var isSingleImageInput = filePathCallback.fileChooserParams.acceptTypes.firstOrNull()?.lowercase(
            Locale.getDefault()) == "image/*"
        return if (isSingleImageInput) {
            var dialog = AlertDialog.Builder(this)
            // One Intent is shared by both buttons; only the button the user taps fills it in.
            val intent = Intent()

            dialog.setMessage("Would you like to upload a picture from your photos or take one with the camera?")
            dialog.setCancelable(true)

            var didSelect = false
            // Tapping a button also dismisses the dialog, so didSelect is set first to stop a
            // second, failing report. A back press or outside tap cancels and reports failure.
            dialog.setOnDismissListener {
                if(!didSelect) {
                    requestForResultFailed(filePathCallback)
                }
            }

            dialog.setNegativeButton("Upload") { _, _ ->
                didSelect = true

                intent.apply {
                    action = Intent.ACTION_OPEN_DOCUMENT
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "image/*"
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }

                startForResult(this, filePathCallback, intent) { _, resultCode, data ->
                    val clip = data?.clipData
                    if (clip != null) {
                        // At most 6 items are returned; picking 9 images passes on the first 6.
                        // The Uri.EMPTY placeholders are all overwritten by the loop.
                        val count = minOf(clip.itemCount, 6)
                        val parsedPayload = Array(count) { Uri.EMPTY }
                        for(i in 0 until count) {
                            parsedPayload[i] = clip.getItemAt(i).uri
                        }
                        filePathCallback.filePathCallback.onReceiveValue(parsedPayload)
                    } else {
                        // A single pick arrives as the intent's data rather than clipData, which
                        // parseResult handles.
                        filePathCallback.filePathCallback.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                        )
                    }
                }
            }

            dialog.setPositiveButton("Camera") { _, _ ->
                didSelect = true
                // Runs on the main thread in lifecycleScope, so this work stops if the activity is
                // destroyed.
                lifecycleScope.launch(Dispatchers.Main) {
                    intent.action = MediaStore.ACTION_IMAGE_CAPTURE

                    // Without a camera nothing was picked, which filePathCallback is told, since
                    // didSelect is already true.
                    if(!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        Toast.makeText(
                            this@BaseActivity,
                            "Silly goose! Don't use the camera if you don't have one!",
                            Toast.LENGTH_LONG
                        ).show()
                        requestForResultFailed(filePathCallback)
                        return@launch
                    }


                    // When the permission is refused, the photo file is never created and failure
                    // is reported.
                    val cameraGranted = PermissionManager.requestPermissionIfNeeded(this@BaseActivity, AppPermissions.CAMERA)
                    if (!cameraGranted) {
                        Toast.makeText(
                            this@BaseActivity,
                            "Camera not granted. You can still upload already captured photos. You can always change this in App Settings.",
                            Toast.LENGTH_LONG
                        ).show()
                        requestForResultFailed(filePathCallback)
                    } else  {

                        val photoFileSaveLocation: File = getPhotoFileLocation(PHOTO_FILE_NAME)
                        // The authority is the package name plus ".fileprovider" and must match a
                        // FileProvider declared with that authority.
                        val photoURI = FileProvider.getUriForFile(
                            this@BaseActivity,
                            "${packageName}.fileprovider",
                            photoFileSaveLocation
                        )

                        photoURI?.run {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, this)
                        } ?: run {
                            requestForResultFailed(filePathCallback)
                            return@launch
                        }
                        // The camera writes to the EXTRA_OUTPUT URI, so the returned data is
                        // ignored and the prepared URI is sent on.
                        startForResult(this@BaseActivity, filePathCallback, intent) { _, _, _ ->
                            filePathCallback.filePathCallback.onReceiveValue(arrayOf(photoURI))
                        }
                    }

                }
            }


            dialog.create().also {
                it.setTitle("Upload Image")
                it.show()
            }

            true


        } else {
            // Non-image requests use the chooser parameters' own intent, and its success flag is
            // returned.
            val intent = filePathCallback.fileChooserParams.createIntent()

            startForResult(this, filePathCallback, intent) { _, resultCode, data ->
                filePathCallback.filePathCallback.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                )
            }
        }
    }

    /**
     * These run after every permission result, whether or not PermissionManager consumed it.
     */
    private val onPermissionsUpdated = mutableSetOf<() -> Unit>()

    fun addPermissionsUpdatedCallback(callback: () -> Unit) =
        onPermissionsUpdated.add(callback)

    fun removePermissionsUpdatedCallback(callback: () -> Unit) =
        onPermissionsUpdated.remove(callback)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The framework handler runs only for results that PermissionManager did not consume.
        if (!PermissionManager.onRequestPermissionsResultConsumed(
                requestCode,
                permissions, grantResults
            )
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        onPermissionsUpdated.forEach {
            it()
        }
    }

    /**
     * Being a set, adding the same lambda instance twice keeps a single entry.
     */
    internal val onActivityResultCallback = mutableSetOf<(Int, Int, Intent?) -> Unit>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result to every registered callback. Each callback filters by request code.
        // A copy is walked, since each callback unregisters itself.
        onActivityResultCallback.toList().forEach {
            it(requestCode, resultCode, data)
        }
    }

    internal fun getPhotoFileLocation(fileName: String): File {
        val storageDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // createTempFile inserts a unique number between prefix and suffix, for example
        // "tempNTBphoto.jpg123.jpg", so each capture gets a new file.
        return File.createTempFile(fileName, ".jpg", storageDirectory)
    }


    // LiveData observation helpers bound to this activity's lifecycle
    fun <T> LiveData<T>.singleObserve(observer: (T) -> Unit) {
        // Removes every observer this activity owns on that LiveData first, so repeated calls
        // leave just one.
        removeObservers(this@BaseActivity)
        observe(this@BaseActivity, Observer {
            observer(it)
        })
    }
    fun <T> LiveData<T>.singleObserveNotNull(observer: (T) -> Unit) {
        removeObservers(this@BaseActivity)
        observe(this@BaseActivity, Observer {
            // Null values are skipped; the lambda only sees non-null emissions.
            it?.run {
                observer(this)
            }
        })
    }
    /**
     * Same as singleObserve without removing earlier observers, so each call adds one more.
     */
    fun <T> LiveData<T>.observe(observer: (T) -> Unit) {
        observe(this@BaseActivity, Observer {
            observer(it)
        })
    }
    fun <T> LiveData<T>.observeNotNull(observer: (T) -> Unit) {
        observe(this@BaseActivity, Observer {
            it?.run {
                observer(this)
            }
        })
    }

}
