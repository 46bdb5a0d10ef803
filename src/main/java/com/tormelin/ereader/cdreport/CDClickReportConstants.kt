/*
 * Empty holder object for click-report constants; declares no members.
 */
package com.tormelin.ereader.cdreport

object CDClickReportConstants
