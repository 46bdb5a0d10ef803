/*
 * An empty converter class registered on ReaderDB; it defines no conversions.
 */
package com.tormelin.ereader.repository.db

class ReaderDBTypeConverters {
}
