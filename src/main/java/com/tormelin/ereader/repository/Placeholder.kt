/*
 * Empty open class with no members, which other classes may extend.
 */
package com.tormelin.ereader.repository

open class Placeholder
