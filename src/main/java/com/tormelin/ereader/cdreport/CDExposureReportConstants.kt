/*
 * Empty holder object for exposure-report constants; declares no members.
 */
package com.tormelin.ereader.cdreport

object CDExposureReportConstants
