/*
 * Public class with no constructor parameters, properties or body, so instances carry no data.
 */
package com.quarilin.ads.quality.base.model

class AdQualityVerificationIncident
