/*
 * A channel item that only passes its ndaction string to BookstoreChannelItemBase.
 */
package com.tormelin.ereader.model

class BookstoreChannelItemReport(ndaction: String) : BookstoreChannelItemBase(ndaction)
