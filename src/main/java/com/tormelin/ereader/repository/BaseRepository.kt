package com.tormelin.ereader.repository

/**
 * The common base of the app's repositories.
 */
abstract class BaseRepository
