/*
 * Empty interface with no members, marked only with the RetailMediaApi annotation.
 */
package com.yandex.mobile.ads.retailmedia.video;

import com.yandex.mobile.ads.retailmedia.RetailMediaApi;

@RetailMediaApi
interface RetailMediaVideoHandler {
}
