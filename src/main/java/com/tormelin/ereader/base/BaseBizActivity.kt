package com.tormelin.ereader.base

/** The screens' base activity: BaseBusActivity under the name they use. */
typealias BaseBizActivity = BaseBusActivity
