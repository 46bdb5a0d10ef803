/*
 * Fragment base that opts out of automatic screen-size adaptation through CancelAdapt.
 */
package com.tormelin.ereader.base

import com.tormelin.ereader.core.base.BaseFragment
import me.jessyan.autosize.internal.CancelAdapt

abstract class BaseBusFragment : BaseFragment(), CancelAdapt
