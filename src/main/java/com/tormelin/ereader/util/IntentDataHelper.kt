/*
 * Passes objects between screens through an in-memory map: putExtra returns a generated key, and
 * takeExtra hands the object back once.
 */
package com.tormelin.ereader.util

/**
 * Intent附带数据帮助类
 */
object IntentDataHelper {
    private val pendingExtras = mutableMapOf<String, Any>()
    fun putExtra(data:Any, tag:String):String{
        // Tag "book" at 1700 ms gives key "book1700".
        val mapKey = tag + System.currentTimeMillis()
        pendingExtras[mapKey] = data
        return mapKey
    }
    fun <T> takeExtra(key:String?):T?{
        if (key == null){
            return null
        }
        val rel = pendingExtras[key]
        // Removed on read, so a second takeExtra with the same key gives null.
        pendingExtras.remove(key)
        if (rel == null){
            return null
        }
        return rel as T
    }
}
