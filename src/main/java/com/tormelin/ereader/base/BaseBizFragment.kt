package com.tormelin.ereader.base

/** The screens' base fragment: BaseBusFragment under the name they use. */
typealias BaseBizFragment = BaseBusFragment
