package com.melvetro.main.core

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads Int responses from a plain text body such as "3"; any other type is left to the next
 * factory.
 */
class ToIntConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Both the boxed Integer and the primitive int return types match here.
        if (type != Int::class.javaObjectType && type != Int::class.javaPrimitiveType) return null
        // Trims first, so a body like "3\n" parses. A non-numeric body throws
        // NumberFormatException.
        return Converter<ResponseBody, Int> { it.string().trim().toInt() }
    }
}
