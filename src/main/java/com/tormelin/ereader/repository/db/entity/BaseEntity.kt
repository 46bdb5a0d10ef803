/*
 * Empty marker interface; ReadRecordEntity implements it to tag database entities.
 */
package com.tormelin.ereader.repository.db.entity

interface BaseEntity
