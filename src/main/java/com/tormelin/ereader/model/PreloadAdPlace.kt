/*
 * Restricts annotated Int values to the placement codes 1, 2 and 3; SOURCE retention makes this a
 * lint-only check.
 */
package com.tormelin.ereader.model

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(PreloadAdPlace.APP_OPEN_AD, PreloadAdPlace.BOOKSHELF, PreloadAdPlace.READ)
annotation class PreloadAdPlace {
    companion object {
        const val APP_OPEN_AD = 1
        const val BOOKSHELF = 2
        const val READ = 3
    }
}
