/*
 * Retrofit converter factory that turns every request body into JSON through the supplied Gson,
 * but converts response bodies only for service methods carrying a CDResponseAnnotation. For those
 * methods it resolves a Gson TypeAdapter for the declared return type and passes it, with the
 * annotation's responseObjectToString() value, to GsonResponseBodyConverter.
 */
package com.tormelin.component.httpbiz;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {
    public static final int NONE = 0;

    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // There is no annotation check here, so any body type gets a Gson-backed converter and
        // this factory takes every request body it is asked about.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        CDResponseAnnotation responseAnnotation = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof CDResponseAnnotation) {
                responseAnnotation = (CDResponseAnnotation) annotation;
                break;
            }
        }
        // Returning null tells Retrofit this factory cannot handle the type, so Retrofit moves on
        // to the next registered converter factory.
        if (responseAnnotation != null) {
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonResponseBodyConverter(adapter, responseAnnotation.responseObjectToString());
        } else {
            return null;
        }
    }
}
