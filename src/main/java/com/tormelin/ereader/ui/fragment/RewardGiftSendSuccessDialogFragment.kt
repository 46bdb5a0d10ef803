/*
 * Shows a full-screen confirmation after a reward gift is sent, with the gift icon, the author's
 * avatar and the author's nickname. When a downloaded SVGA file exists, it is decoded and played
 * first, and its onFinished callback hands over to playRewardAnimation. With no file, or on a
 * decode error, that step is skipped. playRewardAnimation fades in the content and spins the
 * efficacy image until a tap on the root view dismisses the dialog. Each animation start and stop
 * either checks isFragmentAlive or runs inside runCatching, so callbacks that arrive after
 * teardown do nothing.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.SendRewardGiftResult
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileInputStream

class RewardGiftSendSuccessDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {
    companion object {
        /**
         * The data is stored only in fields, not in the arguments Bundle, so instances must be
         * created here.
         */
        fun newInstance(
            info: SendRewardGiftResult, downLoadFilePath: String
        ): RewardGiftSendSuccessDialogFragment {
            val fragment = RewardGiftSendSuccessDialogFragment()
            fragment.giftResult = info
            fragment.downloadFilePath = downLoadFilePath
            return fragment
        }
    }

    private lateinit var rootContentView: LinearLayout

    private lateinit var giftSVGAView: SVGAImageView
    private lateinit var headView: CircleImageView
    private lateinit var authorNameView: TextView
    private lateinit var efficacyView: ImageView
    private lateinit var giftView: ImageView

    /**
     * Path to a downloaded SVGA file; if it is blank or the file is missing, the dialog goes
     * straight to the reward animation.
     */
    private lateinit var downloadFilePath: String
    private lateinit var giftResult: SendRewardGiftResult

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_reward_gift_send_success
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the dialog theme in onCreate, before the base class builds the dialog.
        setStyle(STYLE_NO_TITLE, R.style.RewardGiftSendSuccessDialog)
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // A fragment recreated by the system has no gift data and closes itself.
        if (!::giftResult.isInitialized || !::downloadFilePath.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        // Back presses and outside taps are ignored, so tapping the root view is the only way to
        // close the dialog. The window is also stretched to fill the screen.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.apply {
                val attr = attributes
                attr.width = ViewGroup.LayoutParams.MATCH_PARENT
                attr.height = ViewGroup.LayoutParams.MATCH_PARENT
                attributes = attr
            }
        }

        rootContentView = view.findViewById<LinearLayout>(R.id.rootContentView)
        rootContentView.setOnClickListener(this)
        giftSVGAView = view.findViewById<SVGAImageView>(R.id.giftSVGAView)
        // Consume taps on the animation so they do not reach the root view's dismiss handler
        giftSVGAView.setOnClickListener { }
        // Only the end of the SVGA playback matters here: it switches to the reward animation.
        giftSVGAView.callback = object : SVGACallback {
            override fun onPause() {}
            override fun onStep(frame: Int, percentage: Double) {}
            override fun onFinished() {
                playRewardAnimation()
            }
        }

        efficacyView = view.findViewById<ImageView>(R.id.efficacyView)
        giftView = view.findViewById(R.id.giftView)
        headView = view.findViewById(R.id.headView)
        authorNameView = view.findViewById(R.id.authorNameView)
        giftView.loadImage(giftResult.giftIcon)
        headView.loadImage(giftResult.authorImg, R.drawable.default_user_head)
        authorNameView.setText(giftResult.authorNick)

        if (downloadFilePath.isBlank() || !File(downloadFilePath).exists()) {
            playRewardAnimation()
        } else {
            // The shared parser is given a context before each decode, and the result arrives
            // later in the callback below.
            SVGAParser.shareParser().init(requireContext())
            SVGAParser.shareParser().decodeFromInputStream(
                FileInputStream(File(downloadFilePath)),
                "",
                object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        runCatching {
                            // Skips all view work if the fragment or its activity is already going
                            // away by the time decoding finishes.
                            if (isFragmentAlive()) return@runCatching
                            with(giftSVGAView) {
                                // Sets the view height from the video's aspect ratio at the
                                // screen's pixel width. For example, a ratio of 1.5 on a
                                // 1080-pixel-wide screen gives a height of 1620 pixels.
                                val ratio =
                                    videoItem.getVideoSize()
                                        .getHeight() /
                                            videoItem.getVideoSize()
                                                .getWidth()
                                val newHeight =
                                    (CDApplication.appContext.resources.displayMetrics.widthPixels * ratio).toInt()
                                val params = layoutParams
                                params.height = newHeight
                                layoutParams = params

                                setVideoItem(videoItem)
                                startAnimation()
                            }
                        }
                    }

                    override fun onError() {
                        runCatching {
                            if (isFragmentAlive()) {
                                return@runCatching
                            }
                            // A file that fails to decode is deleted, so a later existence check
                            // on this path finds nothing and skips the SVGA step.
                            File(downloadFilePath).delete()
                            playRewardAnimation()
                        }
                    }
                }
            )
        }
    }

    // Returns true once the fragment or its host activity is going away.
    private fun isFragmentAlive(): Boolean {
        // Counts as alive only when the fragment is neither detached nor being removed, and the
        // activity is not destroyed, finishing or changing configuration. A null activity counts
        // as going away.
        if (!isDetached && !isRemoving) {
            if (activity?.isDestroyed == false &&
                activity?.isFinishing == false &&
                activity?.isChangingConfigurations == false
            ) {
                return false
            }
        }
        return true
    }

    private fun playRewardAnimation() {
        if (isFragmentAlive()) {
            return
        }
        // Hiding and stopping the SVGA view is wrapped on its own, so a failure there does not
        // block the fade and rotation below.
        runCatching {
            giftSVGAView.visibility = View.GONE
            giftSVGAView.stopAnimation()
        }
        runCatching {
            // Fades the content to full opacity over 500 ms.
            rootContentView.animate().apply {
                alpha(1f)
                setDuration(500)
                start()
            }

            // Turns the image once around its centre every 3000 ms at constant speed, repeated
            // Int.MAX_VALUE times.
            val rotateAnimation = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.duration = 3000
            rotateAnimation.repeatCount = Int.MAX_VALUE
            efficacyView.startAnimation(rotateAnimation)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.rootContentView) {
            dismissAllowingStateLoss()
        }
    }

    override fun dismissAllowingStateLoss() {
        // Each cleanup step is wrapped because the dialog can be dismissed before the views are
        // bound, as in the early exit of doOnViewCreated. Reading an unset lateinit field there
        // would throw.
        runCatching {
            rootContentView.animate().cancel()
        }
        runCatching {
            efficacyView.clearAnimation()
        }
        runCatching {
            giftSVGAView.stopAnimation()
        }
        super.dismissAllowingStateLoss()
    }

}
