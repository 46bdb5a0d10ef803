/*
 * Drives the account flow through real activities. StartDriver runs the app's start path as a new
 * user, then the test opens each screen with launchNext, types, clicks, and waits on the user
 * object or the visible text. Screens started for a result (the gallery pick, the crop) are
 * answered by hand through Robolectric shadows, and verification codes are read from the server's
 * records. The steps depend on each other: the password set on the reset screen is used to log in
 * after the logout, and the nickname set first is checked again after that login.
 */
package com.tormelin.ereader.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.start.StartDriver.launchNext
import com.tormelin.ereader.start.StartDriver.texts
import com.tormelin.ereader.start.StartDriver.waitFor
import com.tormelin.ereader.ui.activity.AboutActivity
import com.tormelin.ereader.ui.activity.BindEmailActivity
import com.tormelin.ereader.ui.activity.BindPhoneActivity
import com.tormelin.ereader.ui.activity.ChangeLanguageActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ModifyIntroduceActivity
import com.tormelin.ereader.ui.activity.ModifyNicknameActivity
import com.tormelin.ereader.ui.activity.PoliciesActivity
import com.tormelin.ereader.ui.activity.ProfileActivity
import com.tormelin.ereader.ui.activity.PurchaseRecordActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.ResetPasswordActivity
import com.tormelin.ereader.ui.activity.SettingsActivity
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.yalantis.ucrop.UCropActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The me tab and the account screens, run from the app's start as a new user. One start per sandbox (the app's
 * objects keep the privacy consent and the user), so the jobs run in one test, in the start command's graphics mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MeTabTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        // Holds the server URL property as it was before this class ran, so restoreServer can put
        // it back.
        private var otherServer: String? = null

        /** This sandbox's server; the app of the other sandboxes finds theirs again afterwards. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Read before StartDriver.server is first touched, since that first use may point the
            // property at this sandbox's server.
            otherServer = System.getProperty("ereader.serverBaseUrl")
            StartDriver.server
        }

        @JvmStatic
        @AfterClass
        fun restoreServer() {
            // If no value was set before, the property is left as this class left it.
            otherServer?.let { System.setProperty("ereader.serverBaseUrl", it) }
        }
    }

    private val server get() = StartDriver.server
    /**
     * Read afresh on every use, because the logout below replaces the user; !! fails the test if
     * no one is logged in.
     */
    private val user get() = UserManager.getUser()!!

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling after the click runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Clicks [id] and gives the toast that follows. */
    private fun toastAfter(activity: Activity, id: Int): String {
        // The count taken before the click tells a new toast apart from one an earlier step
        // showed.
        val before = ShadowToast.shownToastCount()
        click(activity, id)
        waitFor("a toast") { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun code(target: String) = server.account.sentCodes["${user.userId}/$target"]

    /** Answers the activity [activity] started for a result with [result]. */
    private fun answer(activity: Activity, result: (Intent) -> Pair<Int, Intent?>) {
        // Takes the pending start-for-result from the activity's shadow and also drains the same
        // start from the application's queue, so it is not picked up later as a new screen.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        val (code, data) = result(asked.intent)
        // receiveResult hands the code and data to the activity as if the started screen had
        // finished.
        shadowOf(activity).receiveResult(asked.intent, code, data)
    }

    @Test
    fun meTabAndTheAccountScreens() {
        // The start path is run with the woman button chosen; the callback does nothing.
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }

        // the me tab's own head: the bookstore tab's A1 rows, earlier in the tree, have a headView too
        main.supportFragmentManager.findFragmentByTag("tab${MainActivity.TAB_ME}")!!.requireView().findViewById<View>(R.id.headView).performClick()
        val profile = launchNext(ProfileActivity::class.java)
        click(profile, R.id.nicknameContainer)
        launchNext(ModifyNicknameActivity::class.java).let {
            // the guest's own name fits the field whole
            assertEquals(user.nickname, it.findViewById<EditText>(R.id.nicknameView).text.toString())
            type(it, R.id.nicknameView, "Ilse")
            click(it, R.id.saveBtn)
        }
        // Saving completes asynchronously, so the test waits on the user object rather than on the
        // screen.
        waitFor("the nickname") { user.nickname == "Ilse" }
        click(profile, R.id.introduceContainer)
        launchNext(ModifyIntroduceActivity::class.java).let {
            type(it, R.id.introduceView, "Glassblower")
            click(it, R.id.saveBtn)
        }
        waitFor("the introduction") { user.introduction == "Glassblower" }
        click(profile, R.id.genderContainer)
        // Choosing the men option in the gender dialog must set sex to 1.
        profile.genderDialog.findViewById<View>(R.id.chooseGenderMenView)!!.performClick()
        waitFor("the gender") { user.sex == 1 }
        // the avatar: picked from the gallery, cropped, uploaded (Robolectric's resolvers read and write files only when told)
        val picked = File(profile.cacheDir, "picked.png")
        // A 400 by 300 PNG written to the cache directory serves as the picked image.
        picked.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Maps both the input and the output stream of a file URI onto the file at its path.
        fun files(resolver: android.content.ContentResolver, uri: Uri) = shadowOf(resolver).run {
            registerInputStreamSupplier(uri) { File(uri.path!!).inputStream() }
            registerOutputStreamSupplier(uri) { File(uri.path!!).outputStream() }
        }
        click(profile, R.id.avatarContainer)
        profile.avatarDialog.findViewById<View>(R.id.chooseAvatarFromGalleryView)!!.performClick()
        // The first request is the gallery pick, answered with the PNG's file URI.
        answer(profile) { Activity.RESULT_OK to Intent().setData(Uri.fromFile(picked)) }
        // The second request is the crop: UCropActivity is built from its own intent, its source
        // and output URIs are wired on both the crop's and the profile's resolvers, and the result
        // it sets is passed on.
        answer(profile) {
            val crop = Robolectric.buildActivity(UCropActivity::class.java, it)
            val output = it.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")!!
            files(crop.get().contentResolver, Uri.fromFile(picked))
            files(crop.get().contentResolver, output)
            files(profile.contentResolver, output)
            // setup runs the crop's lifecycle, which must end with RESULT_OK.
            crop.setup()
            assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).resultCode)
            shadowOf(crop.get()).resultCode to shadowOf(crop.get()).resultIntent
        }
        // The upload counts as done once the head image URL becomes a base64 JPEG data URI.
        waitFor("the avatar") { user.headImgUrl.startsWith("data:image/jpeg;base64,") }
        assertTrue(texts(profile.window.decorView).containsAll(listOf("Ilse", "Glassblower")))

        // an email: a wrong code is refused, the code sent binds it and brings the gift
        click(main, R.id.bindEmailContainer)
        val email = launchNext(BindEmailActivity::class.java)
        type(email, R.id.emailView, "ilse@example.com")
        assertEquals(email.getString(R.string.account_code_sent), toastAfter(email, R.id.getCodeBtn))
        type(email, R.id.codeView, "x" + code("ilse@example.com"))
        assertEquals("Wrong verification code", toastAfter(email, R.id.confirmBtn))
        type(email, R.id.codeView, code("ilse@example.com")!!)
        click(email, R.id.confirmBtn)
        // A bound email finishes the screen, so isFinishing marks success.
        waitFor("the email bound") { email.isFinishing }
        assertTrue(user.isEmailBound && !user.isEmailNeedBound)
        // a phone likewise (the abroad build's me tab shows the email row; the phone screen opens from its other callers)
        BindPhoneActivity.start(main)
        val phone = launchNext(BindPhoneActivity::class.java)
        type(phone, R.id.phoneView, "5550123")
        assertEquals(phone.getString(R.string.account_code_sent), toastAfter(phone, R.id.getCodeBtn))
        type(phone, R.id.codeView, "x" + code("5550123"))
        assertEquals("Wrong verification code", toastAfter(phone, R.id.confirmBtn))
        // The refused code must leave the phone unset.
        assertEquals("", user.phone)
        type(phone, R.id.codeView, code("5550123")!!)
        click(phone, R.id.confirmBtn)
        waitFor("the phone bound") { phone.isFinishing }
        assertEquals("5550123", user.phone)
        // The me tab must refresh to show the new nickname and the bound email.
        waitFor("the me tab") { texts(main.window.decorView).containsAll(listOf("Ilse", "ilse@example.com")) }

        click(main, R.id.settingsContainer)
        val settings = launchNext(SettingsActivity::class.java)
        click(settings, R.id.policiesContainer)
        assertTrue(texts(launchNext(PoliciesActivity::class.java).window.decorView).isNotEmpty())
        click(settings, R.id.resetPasswordContainer)
        launchNext(ResetPasswordActivity::class.java).let {
            // This password is reused below to log back in after the logout.
            type(it, R.id.newPasswordView, "secret7")
            type(it, R.id.newPasswordAgainView, "secret7")
            click(it, R.id.confirmBtn)
            waitFor("the password") { it.isFinishing }
        }
        click(main, R.id.aboutContainer)
        launchNext(AboutActivity::class.java).let {
            assertTrue(texts(it.window.decorView).isNotEmpty())
            // the version code shows only after twenty taps on the version
            StartDriver.screenshot(it.window.decorView, "about")
            assertEquals(View.GONE, it.findViewById<View>(R.id.versionCodeView).visibility)
            // Twenty direct clicks with no idling in between.
            repeat(20) { _ -> it.findViewById<View>(R.id.versionView).performClick() }
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.versionCodeView).visibility)
            StartDriver.screenshot(it.window.decorView, "about-tapped")
        }

        purchaseRecords(main)
        // a login by password keeps the account it signs in: log out (the device gets a new guest), then log in
        val account = user.account
        click(settings, R.id.logoffContainer)
        // Waits until settings finishes and a different, non-null account is current.
        waitFor("the logout") { settings.isFinishing && UserManager.getUser()?.account.let { it != null && it != account } }
        // The view model is driven directly instead of through a login screen.
        val viewModel = UserCenterViewModel()
        viewModel.loginWithPassword(account, "secret7")
        // Any result ends the wait; the asserts below then check that this account was signed in.
        waitFor("the login") { viewModel.loginResult.value != null }
        assertEquals(account, user.account)
        assertEquals("Ilse", user.nickname)
        // Runs last because it restarts MainActivity.
        languageChangeAppliesAfterTheRestart(main)
    }

    /**
     * Creates one purchase of each kind through BookRepository, then reads the three pages of the
     * records pager in turn: bought chapter, auto-buy and gift.
     */
    private fun purchaseRecords(main: MainActivity) {
        runBlocking {
            BookRepository().buyOneChapter("b1", "1002")
            BookRepository().updateAutoBulkBuyStatus("b1", true)
            BookRepository().rewardGiftSent("b1", "g1", 1)
        }
        click(main, R.id.purchaseRecordContainer)
        val records = launchNext(PurchaseRecordActivity::class.java)
        val pager = records.findViewById<ViewPager2>(R.id.viewPager)
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; switching without
        // animation and idling binds page i at position i.
        fun page(i: Int): View {
            pager.setCurrentItem(i, false)
            shadowOf(Looper.getMainLooper()).idle()
            return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView
        }
        waitFor("the chapter bought") { texts(page(0)).contains("Chapter 2 The King's Riders") }
        // a row opens the reader at that chapter
        page(0).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        waitFor("the reader") { app.peekNextStartedActivity()?.component?.className == ReadBookActivity::class.java.name }
        // nextStartedActivity also removes the start from the queue; the chapter bought opens at
        // index 1.
        assertEquals(1, app.nextStartedActivity.getSerializableExtra("readIntention").let { it as ReadIntentionData }.chapterIndex)
        waitFor("the auto-buy") { texts(page(1)).contains("The Glass Dragon") }
        page(1).findViewById<View>(R.id.cancelSubsView).performClick()
        // Cancelling auto-buy must remove the book's row from that page.
        waitFor("the auto-buy cancelled") { !texts(page(1)).contains("The Glass Dragon") }
        waitFor("the gift sent") { texts(page(2)).contains("Flower x1") }
    }

    private fun languageChangeAppliesAfterTheRestart(main: MainActivity) {
        val target = CDLanguageBizManager.LANG_ID_SPANISH
        synchronized(server) {
            // Gives Spanish a pack with one translated key, so the change shows on the settings
            // row.
            server.services.langPacks[target] = mapOf("account_settings" to "Ajustes")
        }
        click(main, R.id.changeLanguageContainer)
        val change = launchNext(ChangeLanguageActivity::class.java)
        val list = change.findViewById<RecyclerView>(R.id.languageListView)
        waitFor("the languages") { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("lang$target") }.performClick()
        click(change, R.id.confirmBtn)
        // Confirming the choice restarts the app at MainActivity.
        val restarted = launchNext(MainActivity::class.java)
        assertEquals(target, CDLanguageBizManager.currentLangId)
        // The last bottom tab is opened as the me tab, where the translated settings label should
        // appear.
        restarted.findViewById<ViewGroup>(R.id.bottomTabLayout).let { it.getChildAt(it.childCount - 1).performClick() }
        waitFor("the me tab in the new language") { texts(restarted.window.decorView).contains("Ajustes") }
    }
}
