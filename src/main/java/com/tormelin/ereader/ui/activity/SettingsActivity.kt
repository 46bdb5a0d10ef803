/*
 * Shows the account settings screen and routes its rows to actions. Window insets are applied as
 * padding: the bottom inset goes on the root and the top inset goes on the toolbar. The reminder
 * switch starts from the cached user and sends changes through UserCenterViewModel. Logging off
 * also goes through that view model, and a successful result broadcasts an event before the screen
 * closes. The insets listener set in doOnCreated is removed again in onDestroy, so doOnCreated
 * must have run first.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.updatePadding
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.viewmodel.UserCenterViewModel

/**
 * The settings the app keeps for the user: the check-in reminder (a server setting), the password,
 * the policies and logging out.
 */
class SettingsActivity : BaseBizActivity(), View.OnClickListener {

    /**
     * Assigned in doOnCreated and read again in onDestroy to detach the insets listener.
     */
    lateinit var rootView: View
    lateinit var reminderSwitch: CompoundButton

    /**
     * Created on first use, which is the switch listener or the logoff observer set up in
     * doOnCreated.
     */
    private val userCenterViewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.activity_settings

    /**
     * The bars are made immersive with dark icons here, which is why doOnCreated pads the content
     * by the safe insets.
     */
    override fun initSystemBar() {
        with(mSystemBar) {
            startImmersiveMode(-1, -1)
            setStatusBarTextColorDark(true)
            setNavigationBarTextColorDark(true)
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        val toolbarRootView = findViewById<View>(R.id.commonToolbarRootView)
        // Runs on every insets dispatch, so the padding follows changes such as rotation or bars
        // appearing.
        rootView.doOnApplyWindowInsets { compat, _, _ ->
            rootView.updatePadding(bottom = compat.getBottomSafeInsets().bottom)
            toolbarRootView.updatePadding(top = compat.getTopSafeInsets().top)
        }
        findViewById<TextView>(R.id.titleView).text = getString(R.string.account_settings)
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        findViewById<View>(R.id.resetPasswordContainer).setOnClickListener(this)
        findViewById<View>(R.id.policiesContainer).setOnClickListener(this)
        findViewById<View>(R.id.logoffContainer).setOnClickListener(this)

        reminderSwitch = findViewById(R.id.checkInReminderSwitch)
        // With no cached user, the expression is null and the switch starts checked.
        reminderSwitch.isChecked = UserManager.getUser()?.isOpenCheckInReminder ?: true
        // Only a change made by the user goes to the server.
        reminderSwitch.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) userCenterViewModel.setLocalPushStatus(isChecked)
        }
        // A false result does nothing; a true result posts true under "userLogoffSuccess" for any
        // listener, then closes this screen.
        userCenterViewModel.logoffResult.observe(this) {
            if (it) {
                LiveEventBus.get<Any>("userLogoffSuccess").post(true)
                finish()
            }
        }
    }

    /**
     * Views whose id has no branch here are ignored; only the four registered in doOnCreated reach
     * this method.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.resetPasswordContainer -> ResetPasswordActivity.start(this)
            R.id.policiesContainer -> PoliciesActivity.start(this)
            // The outcome arrives later through the logoffResult observer, not here.
            R.id.logoffContainer -> userCenterViewModel.logoffAccount()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        rootView.removeOnApplyWindowInsetsListener()
    }

    companion object {
        /**
         * A null context returns without starting anything.
         */
        fun start(context: Context?) {
            (context ?: return).startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
