/*
 * Adds nothing to the shared push contract; it serves as the Umeng provider's own service type.
 */
package com.tormelin.ereader.push.base.thirdservice

interface IPushUmengService : IPushThirdService {

}
