package com.tormelin.ereader.core.cache

/**
 * A memory cache in front of a disk cache, both under one key (see CacheManager.getDualCache).
 */
class DualCache(val memory: CacheMemory, val disk: CacheDisk)
