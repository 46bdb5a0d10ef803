/*
 * Base Fragment that wraps lifecycle callbacks in optional debug calls and reports some of them to
 * analytics. When the shared DEBUG flag is on, most overrides call toString before and after the
 * super call. Hidden changes, pause, resume, view creation and visibility hints are also sent to
 * FragmentTrackHelper after super.
 */
package com.tormelin.component.architecture

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

open class LogFragment : Fragment() {

    /**
     * Built from the runtime class, so a subclass named HomeFragment gets "CD-LogFragment -
     * HomeFragment"; being a var, a subclass can replace it.
     */
    var TAG = "CD-LogFragment - ${this::class.java.simpleName}"

    companion object {
        @JvmStatic
        var DEBUG = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The string returned by toString is not kept; the calls on either side of super only
        // bracket the lifecycle step.
        if (DEBUG) toString()
        super.onActivityCreated(savedInstanceState)
        if (DEBUG) toString()
    }

    override fun onAttach(context: Context) {
        if (DEBUG) toString()
        super.onAttach(context)
        if (DEBUG) toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (DEBUG) toString()
        super.onCreate(savedInstanceState)
        if (DEBUG) toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (DEBUG) toString()
        // With the no-argument Fragment constructor, super returns no view, so a subclass must
        // override this to supply one.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        if (DEBUG) toString()
        super.onDestroy()
        if (DEBUG) toString()
    }

    override fun onDestroyView() {
        if (DEBUG) toString()
        super.onDestroyView()
        if (DEBUG) toString()
    }

    override fun onDetach() {
        if (DEBUG) toString()
        super.onDetach()
        if (DEBUG) toString()
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        if (DEBUG) toString()
        super.onHiddenChanged(hidden)
        if (DEBUG) toString()
        // Tracking runs whether DEBUG is on or not, after the super call has finished.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        if (DEBUG) toString()
        super.onPause()
        if (DEBUG) toString()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        if (DEBUG) toString()
        super.onResume()
        if (DEBUG) toString()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onStart() {
        if (DEBUG) toString()
        super.onStart()
        if (DEBUG) toString()
    }

    override fun onStop() {
        if (DEBUG) toString()
        super.onStop()
        if (DEBUG) toString()
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (DEBUG) toString()
        super.onViewCreated(view, savedInstanceState)
        if (DEBUG) toString()
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Unlike the other overrides, there is no DEBUG bracketing here; the hint is only passed
        // on to tracking.
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
