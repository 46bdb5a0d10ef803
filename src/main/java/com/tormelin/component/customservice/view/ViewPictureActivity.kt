/*
 * Full-screen viewer for one picture passed in the "pictureUrl" intent extra. The activity closes
 * at once when that extra is missing or blank. The picture loads through Coil's singleton image
 * loader. Tapping the picture or the background starts a fade and finishes the activity. The
 * download control is shown only when the value does not name an existing local file. Saving runs
 * SavePictureCoroutine on the IO dispatcher, directly on API 29 and later and after a
 * storage-permission request below that.
 */
package com.tormelin.component.customservice.view

import android.Manifest
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.CustomServiceUtils
import com.tormelin.component.systembar.SystemBar
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.constructPermissionsRequest
import java.io.File

class ViewPictureActivity : BaseChatActivity() {

    private lateinit var rootView: View
    private lateinit var pictureView : AdapterHeightImageView
    private lateinit var downloadGroupView: View
    private lateinit var downloadView: ImageView

    var pictureUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SystemBar.transparentStatusBar(window)
        SystemBar.transparentNavigationBar(window)

        // A null intent and a missing extra both become an empty string, which the blank check
        // then rejects before any view is set.
        pictureUrl = intent?.getStringExtra("pictureUrl") ?: ""
        if (pictureUrl.isBlank()) {
            finish()
            return
        }

        setContentView(R.layout.cdc_cs_activity_view_picture)

        rootView = findViewById(R.id.rootView)
        pictureView = findViewById(R.id.pictureView)
        downloadGroupView = findViewById(R.id.downloadGroupView)
        downloadView = findViewById(R.id.downloadView)

        // Both status and navigation bars are transparent, so both insets pad the root.
        rootView.doOnApplyWindowInsets { insets, _, _ ->
            val top = insets.systemWindowInsetTop
            val bottom = insets.systemWindowInsetBottom
            rootView.updatePadding(top = top, bottom = bottom)
        }

        SingletonImageLoader.get(pictureView.context)
            .enqueue(ImageRequest.Builder(pictureView.context).data(pictureUrl).target(pictureView).build())

        val pictureClickListener = View.OnClickListener {
            // Fades alpha from 255 to 0 over 300 ms. finish is called right after start, so the
            // fade runs while the activity closes, and runCatching swallows any exception thrown
            // while setting alpha.
            ValueAnimator.ofInt(255, 0).apply {
                duration = 300L
                addUpdateListener {
                    kotlin.runCatching {
                        val alpha = it.animatedValue as Int
                        pictureView?.setAlpha(alpha)
                    }
                }
            }.start()
            finish()
        }
        rootView.setOnClickListener(pictureClickListener)
        pictureView.setOnClickListener(pictureClickListener)

        // An existing file means the value is a local path, so no download control is offered.
        if (File(pictureUrl).exists()) {
            downloadGroupView.visibility = View.GONE
        } else {
            downloadGroupView.visibility = View.VISIBLE
        }
        downloadView.setOnClickListener {
            if (pictureUrl.isNotBlank()) {
                savePhotoToAlbum()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The views are not set when the activity finished early for a missing picture
        if (::rootView.isInitialized) {
            rootView.removeOnApplyWindowInsetsListener()
        }
    }

    private fun savePhotoToAlbum() {
        // Shows the download-failed toast instead of saving when there is no URL.
        if (pictureUrl.isBlank()) {
            CustomServiceUtils.showToast(R.string.cdc_cs_picture_download_failed)
            return
        }

        val sdkVersion = Build.VERSION.SDK_INT
        // From API 29 the save starts with no storage-permission request; earlier versions must
        // first be granted both read and write storage permissions.
        if (sdkVersion >= 29) {
            lifecycleScope.launch(Dispatchers.IO) {
                SavePictureCoroutine(this@ViewPictureActivity).save()
            }
        } else {
            constructPermissionsRequest(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                onShowRationale = ::savePhotoToAlbumPermissionShowRationale
            ) {
                // The trailing block runs only once both permissions are granted.
                savePhotoToAlbumPermissionGranted()
            }.launch()
        }
    }

    private fun savePhotoToAlbumPermissionGranted() {
        lifecycleScope.launch(Dispatchers.IO) {
            SavePictureCoroutine(this@ViewPictureActivity).save()
        }
    }

    private fun savePhotoToAlbumPermissionShowRationale(request : PermissionRequest) {
        // Continues the request straight away without showing any rationale UI.
        request.proceed()
    }
}
