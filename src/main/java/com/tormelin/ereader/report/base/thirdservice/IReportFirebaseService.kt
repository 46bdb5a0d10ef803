/*
 * Names the Firebase reporter type; it adds no members beyond the common reporting contract.
 */
package com.tormelin.ereader.report.base.thirdservice

interface IReportFirebaseService: IReportThirdService
