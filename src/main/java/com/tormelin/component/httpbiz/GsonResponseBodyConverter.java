/*
 * A Retrofit converter that parses the response body into a JSON tree, may rewrite one member,
 * then binds the tree to T with the given Gson adapter. When the flag is set, an object or array
 * under ResponseObject is replaced by a string holding its JSON, so a String field can receive it.
 */
package com.tormelin.component.httpbiz;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads a CDHttpRespData response. With responseObjectToString the "ResponseObject" member is
 * handed over as its JSON text, for callers that parse it themselves.
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;
    private final boolean responseObjectToString;

    GsonResponseBodyConverter(TypeAdapter<T> adapter, boolean responseObjectToString) {
        this.adapter = adapter;
        this.responseObjectToString = responseObjectToString;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            JsonElement json = JsonParser.parseReader(value.charStream());
            // Bodies that are not objects, or that lack the member, reach the adapter unchanged.
            if (responseObjectToString && json.isJsonObject()) {
                JsonObject obj = json.getAsJsonObject();
                JsonElement responseObject = obj.get("ResponseObject");
                // Null, JSON null and values that are already strings are left alone; numbers and
                // booleans are also turned into strings, so 5 becomes "5".
                if (responseObject != null && !responseObject.isJsonNull()
                        && !(responseObject.isJsonPrimitive() && responseObject.getAsJsonPrimitive().isString())) {
                    obj.add("ResponseObject", new JsonPrimitive(responseObject.toString()));
                }
            }
            return adapter.fromJsonTree(json);
        } finally {
            // The body is closed even when parsing or binding throws.
            value.close();
        }
    }
}
