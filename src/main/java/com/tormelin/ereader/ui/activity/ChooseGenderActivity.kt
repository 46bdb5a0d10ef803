/*
 * Asks the user to pick a gender, then moves on to MainActivity. The screen is launched with an
 * action string and an optional splash intent, which it keeps and forwards unchanged to
 * MainActivity after the choice. A tap marks one of the two image buttons as selected and, in a
 * coroutine, sends the choice to the user repository. The choice is saved locally only when that
 * request succeeds, but navigation and finish happen either way.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.repository.UserRepository
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import kotlinx.coroutines.launch

class ChooseGenderActivity : BaseBizActivity(), View.OnClickListener {

    /**
     * Defaults to an empty string when the extra is absent, and is passed on as it is.
     */
    private var ndActionStr: String = ""

    private var splashIntent: Intent? = null

    private lateinit var manBtn: ImageView

    private lateinit var womanBtn: ImageView

    private lateinit var rootView: View

    override fun doOnCreated(savedInstanceState: Bundle?) {
        ndActionStr = intent?.getStringExtra("ndActionStr") ?: ""
        // Any exception while reading the parcelable extra leaves splashIntent null instead of
        // failing the screen.
        splashIntent = try {
            intent?.getParcelableExtra("splashIntentData")
        } catch (e: Exception) {
            null
        }

        rootView = findViewById(R.id.rootView)

        manBtn = findViewById<ImageView>(R.id.manBtn).apply {
            setOnClickListener(this@ChooseGenderActivity)
        }

        womanBtn = findViewById<ImageView>(R.id.womanBtn).apply {
            setOnClickListener(this@ChooseGenderActivity)
        }

        rootView.doOnApplyWindowInsets { compat, padding, margin ->
            val safeTopInsets = compat.getTopSafeInsets()

            val safeBottomInsets = compat.getBottomSafeInsets()

            // Safe insets become top and bottom padding on the root view itself, and its existing
            // left and right padding is kept.
            rootView.setPadding(rootView.paddingLeft, safeTopInsets.top, rootView.paddingRight, safeBottomInsets.bottom)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_gender
    }

    override fun initSystemBar() {
        mSystemBar.apply {
            startImmersiveMode(-1, -1)
            setStatusBarTextColorDark(true)
            setNavigationBarTextColorDark(true)
        }
    }

    // Back presses are consumed, so this screen cannot be left by going back.
    override fun onHandleBackPressed(): Boolean {
        return true
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.manBtn -> {
                manBtn.isSelected = true
                womanBtn.isSelected = false

                // The man button sends code 1 and the woman button sends code 2. Setting
                // isSelected on both buttons keeps exactly one of them marked.
                handleChosen(1)
            }
            R.id.womanBtn -> {
                manBtn.isSelected = false
                womanBtn.isSelected = true

                handleChosen(2)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private fun handleChosen(gender: Int) {
        launch {
            val extraParams = HashMap<String, Any>()
            // The code is sent as a string under the key "sexy", so 2 is sent as "2".
            extraParams["sexy"] = gender.toString()

            // Only a Success stores the gender in settings. An Error is dropped, and the screen
            // still goes on to MainActivity below.
            when (UserRepository.getInstance().updateUserInfo(extraParams)) {
                is RequestResult.Success -> {
                    SettingsPreferencesHelper.setChosenGender(gender)
                }
                is RequestResult.Error -> Unit
            }

            MainActivity.start(this@ChooseGenderActivity, ndActionStr, splashIntent)

            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        rootView.removeOnApplyWindowInsetsListener()
    }

    companion object {
        /**
         * A null context does nothing. The splash intent may be null, and it is put under
         * splashIntentData, the same key doOnCreated reads.
         */
        fun start(context: Context?, ndActionStr: String, splashActivityIntent: Intent?) {
            if (context == null) return

            val intent = Intent(context, ChooseGenderActivity::class.java)
            intent.putExtra("ndActionStr", ndActionStr)
            intent.putExtra("splashIntentData", splashActivityIntent)

            context.startActivity(intent)
        }
    }
}
