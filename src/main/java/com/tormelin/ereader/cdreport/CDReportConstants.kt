package com.tormelin.ereader.cdreport

/**
 * 业务相关常量
 */
object CDReportConstants
