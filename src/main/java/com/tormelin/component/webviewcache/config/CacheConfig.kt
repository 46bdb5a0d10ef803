package com.tormelin.component.webviewcache.config

import java.io.File

/**
 *  描述：自定义缓存的配置：目录、大小（字节）与不缓存的黑名单（URL 含其中任一项即不缓存）。
 */
class CacheConfig(val cacheDir: File, val cacheSize: Long, val blackList: List<String>)
