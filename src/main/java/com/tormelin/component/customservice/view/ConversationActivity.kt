/*
 * Hosts a customer-service chat screen: onCreate resolves the logged-in user and the counterpart
 * (from intent extras or a built-in default), builds the views, registers the camera launcher,
 * obtains a ChatViewModel through ConversationViewModelFactory and subscribes to its LiveData
 * before starting the first message load. Background work is handed to viewModel.launchOnIO as
 * small job objects for loading, sending, copying images and closing the service. Results come
 * back only through the observed LiveData, which replace the adapters' lists and scroll the
 * conversation. Pictures arrive by two paths, the camera through an ActivityResult launcher and
 * the gallery through startActivityForResult with code 12, each gated by a runtime permission
 * request that returns through onRequestPermissionsResult. Input alternates between the soft
 * keyboard and an emoji board, coordinated by SoftKeyboardHelper, onClick and onBackPressed.
 */
package com.tormelin.component.customservice.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.model.CustomServiceUser
import com.tormelin.component.customservice.util.CacheDirProvider
import com.tormelin.component.customservice.util.CustomServiceUtils
import com.tormelin.component.customservice.util.CustomLinkListener
import com.tormelin.component.customservice.util.SoftKeyboardHelper
import com.tormelin.component.customservice.util.UriPathResolver
import com.tormelin.component.emoji.EmojiBoard
import com.tormelin.component.emoji.EmojiEditText
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import permissions.dispatcher.PermissionUtils
import java.io.File
import java.util.ArrayList

/**
 * Serves as the click listener for the toolbar, the input row and the photo dialog; onClick tells
 * them apart by view id.
 */
class ConversationActivity : BaseChatActivity(), View.OnClickListener {
    /**
     * Set in onCreate after initViews; onBackPressed reads its keyboardShown flag to decide
     * whether back should close the keyboard.
     */
    lateinit var keyboardHelper: SoftKeyboardHelper
    /**
     * Registered during onCreate, which satisfies the ActivityResult rule that launchers be
     * registered before the activity is started.
     */
    lateinit var takePictureLauncher: ActivityResultLauncher<Uri>

    lateinit var rootView: View

    /**
     * Both message observers replace its list wholesale, and its current size is used to compute
     * scroll positions, so it must always hold the list on screen.
     */
    @JvmField
    val messageAdapter: ConversationAdapter = ConversationAdapter()
    lateinit var layoutManager: LinearLayoutManager

    lateinit var closeServiceView: TextView
    lateinit var helpView: TextView
    @JvmField
    val quickHelpAdapter: QuickHelpAdapter = QuickHelpAdapter()
    lateinit var quickHelpListView: RecyclerView

    lateinit var inputGroupView: ViewGroup
    lateinit var selectPicView: ImageView
    lateinit var inputView: EmojiEditText
    lateinit var switchBoardView: ImageView
    lateinit var sendView: TextView
    lateinit var emojiBoard: EmojiBoard

    // 拍摄图片URL
    var cameraUri: Uri? = null

    /**
     * Created in onCreate through ConversationViewModelFactory; every background job in this class
     * runs through its launchOnIO.
     */
    lateinit var viewModel: ChatViewModel

    /**
     * Replaced in onCreate; its userId decides which features are shown, since the default id
     * enables the help button, the input hint, quick help and status loading.
     */
    var user: CustomServiceUser = CustomServiceUser()

    /**
     * Guards the one-time work in the messages observer so the pull and the quick-help and status
     * loads run on the first delivery only.
     */
    var hasPulledMessages = false
    /**
     * Set true by the history observer when a load brings nothing new; no code in this class
     * resets it.
     */
    @JvmField
    var historyExhausted = false
    var lastUpdateTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a logged-in user id the activity finishes at once, before any view, helper or
        // view model is created.
        val currentUserId = CDComponent.getInstance().userId
        if (currentUserId.isNullOrBlank()) {
            finish()
        } else {
            val userInfo = CustomServiceUser(
                CDComponent.getInstance().userId, CDComponent.getInstance().userNickname,
                CDComponent.getInstance().userHeadUrl, CDComponent.getInstance().userHeadFrameUrl
            )

            // A blank or missing uid selects the built-in default counterpart; otherwise any
            // missing nickname or avatar extra becomes an empty string.
            val uid = intent?.getStringExtra("uid") ?: ""
            this.user = if (uid.isBlank()) {
                // 默认客服
                CustomServiceUser(
                    "37535164", resources.getString(R.string.cdc_cs_annie), "", ""
                )
            } else {
                CustomServiceUser(
                    uid,
                    intent?.getStringExtra("nickname") ?: "",
                    intent?.getStringExtra("headUrl") ?: "",
                    intent?.getStringExtra("headFrameUrl") ?: ""
                )
            }

            // initViews reads this.user for the toolbar title and the id checks, so user has to be
            // assigned before this call.
            setContentView(R.layout.cdc_cs_activity_conversation)
            initViews()

            // The callback gets a boolean and passes it to hideEmojiBoard, which only acts when it
            // is true and the board is visible.
            keyboardHelper = SoftKeyboardHelper(this) {
                hideEmojiBoard(it)
            }
            registerPictureLauncher()

            // Both the logged-in user and the counterpart go to the factory; ViewModelProvider
            // hands back the same instance after a configuration change.
            val factory: ConversationViewModelFactory = ConversationViewModelFactory(userInfo, user)
            viewModel = ViewModelProvider(this, factory)
                .get(ChatViewModel::class.java)

            // Observers are attached before the first load is launched, so its result reaches the
            // messages observer and triggers the one-time pull.
            observeViewModel()

            if (user.userId == "37535164") {
                helpView.visibility = View.VISIBLE

                inputView.setHint(R.string.cdc_cs_chat_input_hint)
            } else {
                helpView.visibility = View.GONE

                inputView.setHint("")
            }

            viewModel.launchOnIO { LoadMessagesLambda(false, viewModel)() }
        }
    }

    fun initViews() {
        setSystemBarColors(Color.parseColor("#ededed"), Color.parseColor("#f6f6f6"), 12)

        rootView = findViewById(R.id.rootView)
        // Pads the root by the top and bottom window insets so content sits between the status bar
        // and the navigation bar, keeping the existing left and right padding.
        rootView.doOnApplyWindowInsets { insets, padding, margin ->
            rootView.run {
                val statusBars = insets.systemWindowInsetTop
                val navigationBars = insets.systemWindowInsetBottom

                setPadding(paddingLeft, statusBars, paddingRight, navigationBars)
            }
        }
        findViewById<TextView>(R.id.toolbarTitleView).text = user.nickname

        val backBtn: View = findViewById(R.id.backBtn)
        backBtn.setOnClickListener(this)

        helpView = findViewById(R.id.toolbarHelpBtn)
        helpView.setOnClickListener(this)

        messageAdapter.resendHelper = ResendMessageHelper(this)
        messageAdapter.mediaHelper = ConversationMediaHelper(this)
        messageAdapter.pictureOpener = PictureViewOpener(this)
        messageAdapter.evaluateHelper = ConversationEvaluateHelper(this)
        // The listener returns true in every branch: blank links are swallowed, toselectproblem
        // actions send their argument as a chat message, and all other links go to the external
        // service listener.
        messageAdapter.linkListener = CustomLinkListener { v, s ->
            var handled: Boolean = false
            if (s.isNullOrBlank()) {
                handled = true
            } else if (
                s.startsWith("ndaction:toselectproblem(", false) &&
                s.endsWith(")", false)
            ) {
                // Takes the text between the first '(' and the last ')'; for example
                // ndaction:toselectproblem(Refund) yields Refund, while ndaction:toselectproblem()
                // yields a blank string that is not sent.
                val startIndex = s.indexOf("(", 0, false) + 1
                val endIndex = s.lastIndexOf(")")
                val content = s.substring(startIndex, endIndex)
                if (!content.isBlank()) {
                    viewModel.launchOnIO { SendMessageLambda(viewModel, content)() }
                }

                handled = true
            } else {
                CDCustomService.onCustomServiceListener?.onLinkClick(s)
                handled = true
            }
            handled
        }

        layoutManager = LinearLayoutManager(this)
        // Stacking from the end keeps the newest, last-indexed messages at the bottom when the
        // list is shorter than the screen.
        layoutManager.stackFromEnd = true

        val conversationListView = findViewById<RecyclerView>(R.id.conversationListView)
        conversationListView.layoutManager = layoutManager
        conversationListView.adapter = messageAdapter

        conversationListView.addOnScrollListener(ConversationScrollListener(this))

        closeServiceView = findViewById(R.id.closeServiceBtn)
        closeServiceView.setOnClickListener(this)

        quickHelpListView = findViewById(R.id.quickHelpListView)
        // Stays hidden until quickHelpLiveData delivers a non-empty list.
        quickHelpListView.visibility = View.GONE

        // Quick help is wired only for the default counterpart id, the same id onCreate assigns
        // when no uid is given.
        if (user.userId == "37535164") {
            quickHelpAdapter.host = ConversationInputHelper(this)
            quickHelpListView.addItemDecoration(MessageItemDecoration(this))
            quickHelpListView.layoutManager =
                LinearLayoutManager(quickHelpListView.context, LinearLayoutManager.HORIZONTAL, false)
            quickHelpListView.adapter = quickHelpAdapter
        }

        inputGroupView = findViewById(R.id.inputGroupView)
        selectPicView = findViewById(R.id.selectPicBtn)
        inputView = findViewById(R.id.inputView)
        switchBoardView = findViewById(R.id.switchBoardBtn)
        sendView = findViewById(R.id.sendBtn)
        emojiBoard = findViewById(R.id.emojiBoard)


        // For this id the whole input row is hidden and none of its listeners are attached, so the
        // send, picture and emoji controls stay unwired.
        if (user.userId == "112056314") {
            inputGroupView.visibility = View.GONE
        } else {
            inputGroupView.visibility = View.VISIBLE

            selectPicView.setOnClickListener(this)

            inputView.addTextChangedListener(inputWatcher)

            switchBoardView.setOnClickListener(this)
            switchBoardView.setImageResource(R.drawable.cdc_cs_input_view_emoji)

            // Sending starts disabled because the input is empty.
            sendView.isEnabled = false
            sendView.setOnClickListener(this)

            emojiBoard.visibility = View.GONE
            // The /DEL item is turned into a delete key press on the input instead of editing the
            // text directly; any other item is inserted at the cursor position.
            emojiBoard.setOnItemClickListener {
                if (it == "/DEL") {
                    inputView.dispatchKeyEvent(
                        KeyEvent(
                            KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL
                        )
                    )
                } else {
                    val editable = inputView.text
                    editable?.insert(inputView.selectionStart, it)
                }
            }
        }
    }

    fun registerPictureLauncher() {
        // TakePicture reports only success or failure; the photo's location comes from cameraUri,
        // which launchCamera sets. On success the image is copied in the background and cameraUri
        // is cleared; on failure it stays set until the next launch overwrites it.
        takePictureLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { result ->
                if (result) {
                    // 拍照成功
                    val uri = cameraUri
                    if (uri != null) {
                        viewModel.launchOnIO {
                            CopyImageCoroutine(
                                this@ConversationActivity,
                                uri,
                                viewModel
                            ).copy()
                        }
                        cameraUri = null
                    }
                }
            }
    }

    fun observeViewModel() {
        // Each event on this bus key triggers another message load; observing with this activity
        // ties the subscription to its lifecycle.
        LiveEventBus.get<Int>("pullMessageInterval_cdc_cs")
            .observe(this) {
                viewModel.launchOnIO { LoadMessagesLambda(false, viewModel)() }
            }
        viewModel.messagesLiveData.observe(
            this,
            Observer {
                // Every delivery of the message list also launches a job to clear the unread
                // count.
                viewModel.launchOnIO { ClearUnreadCountJob(viewModel).run() }

                // A null delivery becomes an empty list, so the adapter always holds a non-null
                // list.
                messageAdapter.messages = it ?: ArrayList()
                messageAdapter.notifyDataSetChanged()

                layoutManager.scrollToPosition(messageAdapter.messages.size - 1)

                // 第一次加载
                if (!hasPulledMessages) {
                    hasPulledMessages = true

                    // Runs once per activity instance, after the first local list has been shown.
                    CDCustomService.pullMessage()

                    if (user.userId == "37535164") {
                        viewModel.launchOnIO { LoadQuickHelpCoroutine(viewModel)() }
                        viewModel.launchOnIO { LoadServiceStatusTask(viewModel).run() }
                    }
                }
            }
        )
        viewModel.loadedLiveData.observe(
            this,
            Observer {
                // Treats the delivered list as the full history, including what is already shown.
                // An empty list or one of the same size means there is nothing older. Otherwise,
                // for example, with 20 shown and 35 delivered, the list scrolls to position 15,
                // keeping the previously first message at the top.
                val messages = it
                val oldMessageNums = messageAdapter.messages.size
                if (messages.isNullOrEmpty() || messages.size == oldMessageNums) {
                    // 没有消息了
                    historyExhausted = true
                } else {
                    messageAdapter.messages = messages
                    messageAdapter.notifyDataSetChanged()
                    layoutManager.scrollToPositionWithOffset(
                        messages.size - oldMessageNums,
                        0
                    )
                }
            }
        )
        viewModel.quickHelpLiveData.observe(
            this,
            Observer {
                val items = it
                // An empty result hides the row and leaves the adapter's old items in place.
                if (items.isEmpty()) {
                    quickHelpListView.visibility = View.GONE
                } else {
                    quickHelpAdapter.items = items
                    quickHelpAdapter.notifyDataSetChanged()
                    quickHelpListView.visibility = View.VISIBLE
                }
            }
        )
        viewModel.closeVisibleLiveData.observe(this, Observer {
            closeServiceView.visibility = if (it) View.VISIBLE else View.GONE
        })
    }

    /**
     * Every capture reuses the same photo.jpg in the cache directory, so each new photo overwrites
     * the previous one; mkdirs is harmless when the directory already exists.
     */
    fun createCameraFile(): File {
        val avatarDir = CacheDirProvider.getDir(this)
        // 创建多级目录
        File(avatarDir).mkdirs()
        val path = "${avatarDir}/photo.jpg"

        return File(path)
    }

    fun launchCamera() {
        try {
            val avatarFile = createCameraFile()
            val imageCaptureIntent =
                Intent("android.media.action.IMAGE_CAPTURE")

            // The authority must match a FileProvider declared for this package and covering the
            // cache directory; otherwise getUriForFile throws, and the catch below only logs the
            // error.
            cameraUri = FileProvider.getUriForFile(
                this, packageName + ".cdcCsFileProvider",
                avatarFile
            )

            imageCaptureIntent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            // The launcher receives the output URI, and the camera writes the photo into it.
            cameraUri?.run { takePictureLauncher.launch(this) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Request code 12 is the one onActivityResult matches; if no activity can handle the pick
     * intent, the exception is logged and nothing happens.
     */
    fun pickImageFromGallery() {
        try {
            val imagePickerIntent =
                Intent(Intent.ACTION_PICK)
            imagePickerIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
            startActivityForResult(imagePickerIntent, 12)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Request code 1 comes from the camera item in onClick; the camera opens only if every
            // requested permission was granted.
            1 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
                launchCamera()
            } else {
                CustomServiceUtils.showToast(R.string.cdc_cs_request_permission_failed)
            }

            // Request code 2 is for gallery picking. The gallery button asks for it before Q when
            // the read permission is missing.
            2 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
                pickImageFromGallery()
            } else {
                CustomServiceUtils.showToast(R.string.cdc_cs_request_permission_failed)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            // On Q and later the returned content URI is copied directly. Earlier versions resolve
            // it to a file path and wrap that path in this app's FileProvider URI before the same
            // copy. If the path cannot be resolved, nothing is sent.
            if (requestCode == 12 && data != null && data.data != null) {
                try {
                    val uri = data.data ?: return
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        viewModel.launchOnIO { CopyImageCoroutine(this@ConversationActivity, uri, viewModel).copy() }
                    } else {
                        val path = UriPathResolver.resolvePath(this, uri)
                        path?.run {
                            val newUri = FileProvider.getUriForFile(
                                this@ConversationActivity,
                                packageName + ".cdcCsFileProvider",
                                File(this)
                            )
                            viewModel.launchOnIO { CopyImageCoroutine(this@ConversationActivity, newUri, viewModel).copy() }
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes the emoji board, then the soft keyboard, and only leaves the screen
        // when neither is showing.
        if (emojiBoard.visibility == View.VISIBLE) {
            switchBoardView.setImageResource(R.drawable.cdc_cs_input_view_emoji)
            emojiBoard.visibility = View.GONE
        } else if (keyboardHelper.keyboardShown) {
            CustomServiceUtils.hideKeyboard(inputView)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.backBtn) {
            finish()
        } else if (v.id == R.id.toolbarHelpBtn) {
            CDCustomService.onCustomServiceListener?.openHelpView()
        } else if (v.id == R.id.closeServiceBtn) {
            viewModel.launchOnIO { CloseServiceTask(viewModel).run() }
        } else if (v.id == R.id.selectPicBtn) {
            // The dialog is built lazily on the first tap, and its three items route back into
            // this same onClick.
            photoDialog.show()
        } else if (v.id == R.id.chooseAvatarFromCameraView) {
            photoDialog.dismiss()

            // Up to API 32 the camera path also asks for the storage permissions; later versions
            // need only CAMERA.
            val permissions: Array<String> = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            } else {
                arrayOf(Manifest.permission.CAMERA)
            }
            if (PermissionUtils.hasSelfPermissions(this, *permissions)) {
                launchCamera()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    1
                )
            }

        } else if (v.id == R.id.chooseAvatarFromGalleryView) {
            photoDialog.dismiss()
            val permissions: Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            // From Q on the gallery is opened without checking the read permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                PermissionUtils.hasSelfPermissions(this, *permissions)
            ) {
                pickImageFromGallery()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    2
                )
            }
        } else if (v.id == R.id.chooseAvatarCloseView) {
            photoDialog.dismiss()
        } else if (v.id == R.id.switchBoardBtn) {
            // A visible board is swapped for the keyboard, with focus restored to the input;
            // otherwise the keyboard is hidden and the board is shown 50 ms later from a Handler
            // on the calling thread.
            if (emojiBoard.visibility == View.VISIBLE) {
                emojiBoard.visibility = View.GONE
                switchBoardView.setImageResource(R.drawable.cdc_cs_input_view_emoji)
                inputView.run {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    requestFocus()
                    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                        this,
                        0
                    )
                }
            } else {
                CustomServiceUtils.hideKeyboard(inputView)
                Handler()
                    .postDelayed(
                        {
                            showEmojiBoard()
                        },
                        50
                    )
            }
        } else if (v.id == R.id.sendBtn) {
            // Blank or whitespace-only text is neither sent nor cleared; otherwise the input is
            // emptied before the send job starts.
            val str = inputView.text.toString()
            if (str.isNotBlank()) {
                inputView.setText("")
                viewModel.launchOnIO { SendMessageLambda(viewModel, str)() }
            }
        }
    }

    private fun hideEmojiBoard(hide: Boolean) {
        if (hide && emojiBoard.visibility == View.VISIBLE) {
            switchBoardView.setImageResource(R.drawable.cdc_cs_input_view_emoji)
            emojiBoard.visibility = View.GONE
        }
    }

    private fun showEmojiBoard() {
        switchBoardView.setImageResource(R.drawable.cdc_cs_input_view_keyboard)
        emojiBoard.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // runCatching covers the early-finish case, where inputView was never assigned and reading
        // it throws.
        runCatching {
            inputView.removeTextChangedListener(inputWatcher)
        }

        // 未登录时 onCreate 直接 finish，rootView 未初始化
        if (::rootView.isInitialized) {
            rootView.removeOnApplyWindowInsetsListener()
        }
    }

    companion object {
        const val UNUSED_FLAG = 0
    }

    /**
     * Created when the activity is constructed, before any view exists; it is attached in
     * initViews only when the input row is shown and is removed in onDestroy.
     */
    val inputWatcher = ConversationTextWatcher(this)

    // 选择图片对话框
    val photoDialog: BottomSheetDialog by lazy {
        // The layout is inflated with no parent because the dialog takes it as its content view;
        // every item dismisses the dialog in onClick before acting.
        val dialog = BottomSheetDialog(this)
        val layout =
            layoutInflater.inflate(
                R.layout.cdc_cs_choose_picture_dialog,
                null
            )
        layout.findViewById<TextView>(R.id.chooseAvatarFromCameraView)
            .setOnClickListener(this)
        layout.findViewById<TextView>(R.id.chooseAvatarFromGalleryView)
            .setOnClickListener(this)
        layout.findViewById<TextView>(R.id.chooseAvatarCloseView)
            .setOnClickListener(this)
        dialog.setContentView(layout)
        dialog
    }
}
