/*
 * Empty interface with no members, annotated for main-thread use only.
 */
package com.yandex.mobile.ads.retailmedia;

import androidx.annotation.MainThread;

@MainThread
@RetailMediaApi
interface CustomClickHandlerEventListener {
}
