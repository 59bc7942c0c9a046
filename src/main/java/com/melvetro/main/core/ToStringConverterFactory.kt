package com.melvetro.main.core

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Hands String responses over as the plain body text, so they are never parsed as JSON; any other
 * type is left to the next factory.
 */
class ToStringConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (type != String::class.java) return null
        // Reads the whole body untrimmed, so surrounding whitespace and newlines stay in the
        // returned text, unlike the Int converter.
        return Converter<ResponseBody, String> { it.string() }
    }
}
