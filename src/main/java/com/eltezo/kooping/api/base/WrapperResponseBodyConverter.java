/*
 * Unwraps a parsed WrapperResponse and returns d only when c is 0. Otherwise it throws
 * WrapperError with c and m, so the call fails instead of emitting.
 */
package com.eltezo.kooping.api.base;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

public class WrapperResponseBodyConverter<T> implements Converter<ResponseBody,T> {
	private final Converter<ResponseBody,WrapperResponse<T>> converter;

	public WrapperResponseBodyConverter(Converter<ResponseBody,WrapperResponse<T>> converter){
		this.converter=converter;
	}


	@Override
	public T convert(ResponseBody value) throws IOException {
		WrapperResponse<T> t=converter.convert(value);
		if (t.getC()!=0){
			throw new WrapperError(t.getC(), t.getM());
		}
		// A null d fails even when c is 0, so Api subscribers never receive a null value.
		if (t.getD() == null){
			throw new WrapperError(t.getC(), t.getM());
		}
		return t.getD();
	}
}
