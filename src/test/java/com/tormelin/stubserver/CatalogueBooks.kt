package com.tormelin.stubserver

import com.google.gson.JsonParser

/** A test's own book in the stand-in's catalogue (a JSON object as catalogue.json's books), until [removeBook]. */
fun addBook(json: String) = BookstoreApis.CATALOGUE.getAsJsonArray("books").add(JsonParser.parseString(json))

/**
 * Only the first book with that id is removed; an unknown id changes nothing.
 */
fun removeBook(id: String) = BookstoreApis.CATALOGUE.getAsJsonArray("books").run {
    firstOrNull { it.asJsonObject.get("id").asString == id }?.let { remove(it) }
}
