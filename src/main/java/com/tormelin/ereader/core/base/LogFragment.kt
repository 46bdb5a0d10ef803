/*
 * Base fragment that passes every overridden lifecycle callback through to the platform Fragment.
 * When the shared DEBUG flag is set, it also calls toString() just before and just after each
 * super call. onHiddenChanged, onPause, onResume, onViewCreated and setUserVisibleHint also report
 * the event to the Sensors Data FragmentTrackHelper once super has returned. Subclasses that
 * override these callbacks must call super to keep that reporting.
 */
package com.tormelin.ereader.core.base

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
     * Built per instance from the runtime class, so a subclass named ReaderFragment gets
     * "JC-LogFragment - ReaderFragment"; as a var, a subclass may replace it.
     */
    var TAG = "JC-LogFragment - ${javaClass.simpleName}"

    companion object {
        @JvmStatic
        var DEBUG: Boolean = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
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
        // Reporting runs after super, so the tracker sees the fragment with its hidden state
        // already changed.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    override fun onPause() {
        if (DEBUG) toString()
        super.onPause()
        if (DEBUG) toString()
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    override fun onResume() {
        if (DEBUG) toString()
        super.onResume()
        if (DEBUG) toString()
        FragmentTrackHelper.trackFragmentResume(this);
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
        // The tracker is handed the view produced by onCreateView together with the saved state.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(visible: Boolean) {
        // Unlike the other callbacks, this one has no DEBUG hook and only forwards and reports the
        // hint.
        super.setUserVisibleHint(visible)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, visible);
    }

}
