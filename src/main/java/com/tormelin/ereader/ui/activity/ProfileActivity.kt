/*
 * Shows the current user's profile and lets the user change gender and avatar here, with nickname
 * and introduction edited on other screens. The view model's user LiveData fills the views, and
 * its userInfoResult LiveData closes the progress dialog and shows a toast after an update. A new
 * avatar comes from the camera (after a permission check) or the gallery. Either image is cropped
 * to a square by UCrop and passed to uploadAvatar. Camera capture needs the launcher registered in
 * doOnCreated, and pendingUri is kept across recreation so the capture callback can still find its
 * file.
 */
package com.tormelin.ereader.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.InitialMargin
import com.tormelin.component.systembar.InitialPadding
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.util.PhotoUriUtil
import com.tormelin.ereader.core.util.StorageUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.yalantis.ucrop.UCrop
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import permissions.dispatcher.PermissionUtils

/**
 * A single onClick serves the toolbar, the profile rows and the views inside both bottom-sheet
 * dialogs, told apart by view id.
 */
class ProfileActivity : BaseBizActivity(), View.OnClickListener {

    private lateinit var rootView: View
    private lateinit var commonToolbarRootView: View
    private lateinit var backBtn: ImageView
    private lateinit var titleView: TextView
    private lateinit var headFrameView: ImageView
    private lateinit var headView: CircleImageView
    private lateinit var avatarContainer: View
    private lateinit var nicknameContainer: View
    private lateinit var introduceContainer: View
    private lateinit var genderContainer: View
    private lateinit var accountView: TextView
    private lateinit var nicknameView: TextView
    private lateinit var genderView: TextView
    private lateinit var introduceView: TextView

    /**
     * 拍照有关
     */
    private var cameraFile: File? = null
    /**
     * Assigned by registerCameraLauncher during doOnCreated, which must run before openCamera; the
     * Activity Result API also requires registration before the activity is started.
     */
    private lateinit var takePictureLauncher: ActivityResultLauncher<Uri>
    private var cameraUri: Uri? = null
    /**
     * Content URI of the file the camera writes to, set in openCamera and cleared once cropping
     * starts; it is saved in onSaveInstanceState so a recreated activity can still crop the
     * captured photo.
     */
    private var pendingUri: Uri? = null

    /**
     * Shown before each update or upload request and dismissed by the userInfoResult observer.
     */
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Created on first access through the base class getViewModel, so it is never touched before
     * doOnCreated uses it.
     */
    private val userCenterViewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    /**
     * Built on first show; its men, women and close items call back into this activity's onClick.
     */
    val genderDialog: BottomSheetDialog by lazy {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.profile_choose_gender_dialog, null)
        view.findViewById<TextView>(R.id.chooseGenderMenView).setOnClickListener(this)
        view.findViewById<TextView>(R.id.chooseGenderWomenView).setOnClickListener(this)
        view.findViewById<TextView>(R.id.chooseGenderCloseView).setOnClickListener(this)
        dialog.setContentView(view)
        dialog
    }

    /**
     * Built on first show; its camera, gallery and close items call back into this activity's
     * onClick.
     */
    val avatarDialog: BottomSheetDialog by lazy {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.profile_choose_avatar_dialog, null)
        view.findViewById<TextView>(R.id.chooseAvatarFromCameraView).setOnClickListener(this)
        view.findViewById<TextView>(R.id.chooseAvatarFromGalleryView).setOnClickListener(this)
        view.findViewById<TextView>(R.id.chooseAvatarCloseView).setOnClickListener(this)
        dialog.setContentView(view)
        dialog
    }

    companion object {
        /**
         * A null context makes this a no-op instead of throwing.
         */
        fun start2(context: Context?) {
            context ?: return
            val intent = Intent(context, ProfileActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_profile
    }

    /**
     * Immersive mode lets content draw behind the status and navigation bars, so doOnCreated pads
     * views by the safe insets, and dark icons keep the bars readable on a light background.
     */
    override fun initSystemBar() {
        mSystemBar.startImmersiveMode(-1, -1)
        mSystemBar.setStatusBarTextColorDark(true)
        mSystemBar.setNavigationBarTextColorDark(true)
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        commonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        headFrameView = findViewById(R.id.headFrameView)
        headView = findViewById(R.id.headView)
        avatarContainer = findViewById(R.id.avatarContainer)
        nicknameContainer = findViewById(R.id.nicknameContainer)
        introduceContainer = findViewById(R.id.introduceContainer)
        genderContainer = findViewById(R.id.genderContainer)
        accountView = findViewById(R.id.accountView)
        nicknameView = findViewById(R.id.nicknameView)
        introduceView = findViewById(R.id.introduceView)
        genderView = findViewById(R.id.genderView)

        // The bottom safe inset becomes the root's bottom padding and the top safe inset becomes
        // the toolbar's top padding, while the other sides keep their current padding; onDestroy
        // removes this listener.
        rootView.doOnApplyWindowInsets { inset: WindowInsetsCompat, _: InitialPadding, _: InitialMargin ->
            rootView.setPadding(
                rootView.paddingLeft,
                rootView.paddingTop,
                rootView.paddingRight,
                inset.getBottomSafeInsets().bottom
            )
            commonToolbarRootView.setPadding(
                commonToolbarRootView.paddingLeft,
                inset.getTopSafeInsets().top,
                commonToolbarRootView.paddingRight,
                commonToolbarRootView.paddingBottom
            )
        }

        backBtn.setOnClickListener(this)
        titleView.text = getString(R.string.user_profile)
        genderContainer.setOnClickListener(this)
        nicknameContainer.setOnClickListener(this)
        avatarContainer.setOnClickListener(this)
        introduceContainer.setOnClickListener(this)

        progressDialog = SimpleProgressDialog(this)
        // pendingUri is restored before the launcher is registered, so a capture result delivered
        // after recreation finds the URI.
        pendingUri = savedInstanceState?.getParcelable<Uri>("pendingUri")
        registerCameraLauncher()
        observeViewModel()
    }

    private fun observeViewModel() {
        // A null user leaves the views showing whatever they held before.
        userCenterViewModel.userObservable.observe(this, Observer { user ->
            if (user != null) {
                headView.loadImage(user.headImgUrl, R.drawable.default_user_head)
                // INVISIBLE rather than GONE keeps the frame's space, so the avatar does not shift
                // when there is no frame.
                if (!user.headFrameUrl.isNullOrBlank()) {
                    headFrameView.visibility = View.VISIBLE
                    headFrameView.loadImage(user.headFrameUrl)
                } else {
                    headFrameView.visibility = View.INVISIBLE
                }
                accountView.text = user.account
                nicknameView.text = user.nickname
                // 1 shows men and 2 shows women, matching the values sent from the gender dialog;
                // any other value, for example 0, shows unknown.
                when (user.sex) {
                    1 -> genderView.text = getString(R.string.gender_men)
                    2 -> genderView.text = getString(R.string.gender_women)
                    else -> genderView.text = getString(R.string.gender_unknown)
                }
                // A null or blank introduction shows the hint string instead of an empty row.
                introduceView.text = if (!user.introduction.isNullOrBlank()) {
                    user.introduction
                } else {
                    getString(R.string.profile_introduction_hint)
                }
            }
        })

        userCenterViewModel.userInfoResult.observe(this, Observer { result ->
            progressDialog.dismiss()
            when (result) {
                is ViewResult.Loading -> {
                }

                is ViewResult.Success -> {
                    ToastUtil.showResource(this, R.string.modify_success)
                }

                is ViewResult.Error -> {
                    // The exception's message is preferred; a missing or blank one falls back to
                    // the generic failure text.
                    val message = result.exception?.message
                    if (message != null && !message.isBlank()) {
                        ToastUtil.showMessage(this, message)
                    } else {
                        ToastUtil.showResource(this, R.string.modify_failed)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Result of openGallery's pick intent; a missing intent or data URI ends handling
                // silently.
                12 -> {
                    data ?: return
                    data.data ?: return
                    try {
                        // From Android 10 the picked content URI goes straight to the cropper.
                        // Below that, it is resolved to a file path and rewrapped as a
                        // FileProvider URI, whose authority must match the provider declared for
                        // this package; a null path does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startCrop(data.data!!)
                        } else {
                            val path = PhotoUriUtil.getRealPath(this, data.data!!)
                            if (path != null) {
                                val uri = FileProvider.getUriForFile(
                                    this, packageName + ".fileProvider", File(path)
                                )
                                startCrop(uri)
                            }
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }

                13 -> {
                    if (cameraUri != null) {
                        progressDialog.show()
                        userCenterViewModel.uploadAvatar(contentResolver, cameraUri!!)
                        cameraUri = null
                    }
                }

                // UCrop's output is the avatar_cropped.jpg destination set in startCrop, which is
                // uploaded as the new avatar.
                UCrop.REQUEST_CROP -> {
                    data ?: return
                    val resultUri = UCrop.getOutput(data)
                    progressDialog.show()
                    userCenterViewModel.uploadAvatar(contentResolver, resultUri)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.avatarContainer -> {
                avatarDialog.show()
            }

            R.id.nicknameContainer -> {
                ModifyNicknameActivity.start(this)
            }

            R.id.introduceContainer -> {
                ModifyIntroduceActivity.launch(this)
            }

            R.id.genderContainer -> {
                genderDialog.show()
            }

            /**
             * 性别选择相关
             */
            R.id.chooseGenderCloseView -> {
                genderDialog.dismiss()
            }

            // The value sent is a string under the key "sexy", and "1" here matches the sex value
            // 1 that the user observer shows as men.
            R.id.chooseGenderMenView -> {
                genderDialog.dismiss()
                progressDialog.show()
                val params = HashMap<String, Any>()
                params["sexy"] = "1"
                userCenterViewModel.updateUserInfo(params)
            }

            // Sends "2", the value the user observer shows as women.
            R.id.chooseGenderWomenView -> {
                genderDialog.dismiss()
                progressDialog.show()
                val params = HashMap<String, Any>()
                params["sexy"] = "2"
                userCenterViewModel.updateUserInfo(params)
            }

            /**
             * 头像选择相关
             */
            R.id.chooseAvatarCloseView -> {
                avatarDialog.dismiss()
            }

            // Opening the camera always goes through the permission check, which calls openCamera
            // at once if access is already granted.
            R.id.chooseAvatarFromCameraView -> {
                avatarDialog.dismiss()
                requestCameraPermission()
            }

            R.id.chooseAvatarFromGalleryView -> {
                avatarDialog.dismiss()
                pickFromGallery()
            }

        }
    }

    /**
     * pendingUri may be null, and a null value is stored and restored as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("pendingUri", pendingUri)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The insets listener captures views of this activity, so it is removed when the activity
        // is destroyed.
        rootView.removeOnApplyWindowInsetsListener()
    }

    /**
     * 从相册选取裁剪
     */
    fun openGallery() {
        try {
            // ACTION_PICK over external images answers with request code 12 in onActivityResult;
            // if no app can handle the intent, the exception is caught and logged.
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, 12)
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    /**
     * 从相机拍摄后裁剪
     */
    fun openCamera() {
        try {
            // The capture always goes to the same avatar.jpg in the cache crop folder, overwriting
            // any earlier capture.
            cameraFile = createImageFile(isCrop = false)
            val fileUri = FileProvider.getUriForFile(
                this, packageName + ".fileProvider", cameraFile!!
            )
            pendingUri = fileUri
            fileUri?.also {
                takePictureLauncher.launch(it)
            }
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    /**
     * 注册相机回调
     */
    fun registerCameraLauncher() {
        // TakePicture reports only a success flag, so the captured image is found through
        // pendingUri; after a successful capture it is cropped and both capture fields are
        // cleared.
        takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                pendingUri?.let {
                    startCrop(it)
                    pendingUri = null
                    cameraFile = null
                }
            }
        }
    }

    /**
     * 从相册选择图片
     */
    fun pickFromGallery() {
        openGallery()
    }

    /**
     * 请求相机权限并跳转
     */
    fun requestCameraPermission() {
        // Above Android 12L only CAMERA is requested; older versions also request external storage
        // read and write. Request code 1 is handled by onRequestPermissionsResult, which opens the
        // camera only if every permission was granted.
        val permissions = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            arrayOf(Manifest.permission.CAMERA)
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        if (PermissionUtils.hasSelfPermissions(this, *permissions)) {
            openCamera()
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // Any denied permission leaves the camera closed and shows a failure toast.
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    openCamera()
                } else {
                    ToastUtil.showResource(this, R.string.request_permission_failed)
                }
            }

            2 -> {
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    openGallery()
                } else {
                    ToastUtil.showResource(this, R.string.request_permission_failed)
                }
            }
        }

    }

    /**
     * 创建临时图片文件
     */
    fun createImageFile(isCrop: Boolean): File {
        // Files live in a crop folder under the external cache path; mkdirs does nothing if the
        // folder exists. With fixed names, avatar.jpg or avatar_cropped.jpg, each run overwrites
        // the last one.
        val path = StorageUtil.getExternalCachePath(this) + "/crop/"
        File(path).mkdirs()
        val fullPath = StringBuilder(path).apply {
            append("avatar")
            if (isCrop) {
                append("_cropped")
            }
            append(".jpg")
        }
        return File(fullPath.toString())
    }

    /**
     * 启动裁剪流程
     */
    fun startCrop(sourceUri: Uri) {
        // The crop writes to avatar_cropped.jpg, not the camera's avatar.jpg, so a camera photo is
        // never both source and destination.
        val destinationUri = Uri.fromFile(createImageFile(true))
        val width = 360
        val height = 360

        // The result is square and at most 360 by 360 pixels, so for example a 1080 by 1080
        // selection comes out as 360 by 360. It arrives in onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
            .withAspectRatio(1f, 1f)  // 1:1 比例
            .withMaxResultSize(width, height)
            .start(this)
    }
}
