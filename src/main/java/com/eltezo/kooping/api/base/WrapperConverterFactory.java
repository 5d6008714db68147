/*
 * Keeps Gson request serialization as it is. For responses, it asks Gson to parse
 * WrapperResponse<T> instead of T, then hands that converter to WrapperResponseBodyConverter,
 * which returns only the payload.
 */
package com.eltezo.kooping.api.base;

import retrofit2.Converter;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class WrapperConverterFactory extends Converter.Factory{
    private final GsonConverterFactory factory;

    public WrapperConverterFactory(GsonConverterFactory factory){
        this.factory=factory;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] annotations1, Retrofit retrofit) {
        return factory.requestBodyConverter(type,annotations, annotations1, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // A hand-built WrapperResponse<type>: for TaskResBody, Gson parses the body as
        // WrapperResponse<TaskResBody> and fills d as a TaskResBody. The owner type is null
        // because WrapperResponse is a top-level class.
        Type wrapperType=new ParameterizedType(){

            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{type};
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return WrapperResponse.class;
            }
        };
        // Unchecked cast; the Gson converter actually yields WrapperResponse<type>.
        Converter<ResponseBody,WrapperResponse<Object>> converter= (Converter<ResponseBody, WrapperResponse<Object>>) factory.responseBodyConverter(wrapperType,annotations, retrofit);
        return new WrapperResponseBodyConverter<>(converter);
    }
}
