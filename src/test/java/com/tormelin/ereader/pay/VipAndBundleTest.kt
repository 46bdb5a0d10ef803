/*
 * Opens VIP membership, follows its reward task into VipTaskActivity and collects the first task's
 * reward twice. The server's collected record must grow by exactly one, and the second tap must
 * raise no toast.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The VIP membership leads to the VIP tasks, whose reward is collected once. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class VipAndBundleTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    /**
     * The list is looked up inside the condition, since findViewById can return null before the
     * content is set. It is returned once it holds a child.
     */
    private fun items(activity: Activity, id: Int): RecyclerView {
        lateinit var list: RecyclerView
        StartDriver.waitFor("the items") {
            activity.findViewById<RecyclerView>(id)?.also { list = it }?.let { it.childCount > 0 } == true
        }
        return list
    }

    @Test
    fun membershipOpensTheTasksAndATaskRewardIsCollectedOnce() {
        val membership = Robolectric.buildActivity(VipsMembershipActivity::class.java).setup().get()
        val task = membership.findViewById<View>(R.id.rewardTaskView)
        StartDriver.waitFor("the reward task") { task.visibility == View.VISIBLE }
        task.performClick()
        val tasks = StartDriver.launchNext(VipTaskActivity::class.java)
        // Each call finds the list and its first row again, so the second tap hits the view shown
        // at that moment.
        val collect = { items(tasks, R.id.bookRecyclerView).getChildAt(0).findViewById<View>(R.id.collectRewardBtn).performClick() }
        val collected = StartDriver.server.pay.collected
        // Counts are compared with this snapshot, so rewards collected before the test do not
        // matter.
        val before = collected.size
        collect()
        StartDriver.waitFor("the reward") { collected.size == before + 1 }
        ShadowToast.reset()
        collect()
        // Twenty waits on a condition that always holds sit between the second tap and the checks.
        repeat(20) { StartDriver.waitFor("a while") { true } }
        assertEquals(before + 1, collected.size)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
