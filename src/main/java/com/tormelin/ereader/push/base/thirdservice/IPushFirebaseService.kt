/*
 * Adds nothing to the shared push contract; the Firebase implementation is registered under this
 * interface.
 */
package com.tormelin.ereader.push.base.thirdservice

interface IPushFirebaseService : IPushThirdService {
}
