/*
 * Two possible outcomes returned by CmpPresenter.presentIfRequired: SUCCESS or NOT_REQUIRED.
 */
package com.quarilin.ads.consentmanagement.base

enum class CmpPresentationResult {
    SUCCESS,
    NOT_REQUIRED,
}
