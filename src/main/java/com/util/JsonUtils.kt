/*
 * Parses a JSON string into the given class using a fresh Gson instance.
 */
package com.util

import com.google.gson.Gson

object JsonUtils {
    fun <T> fromJson(data: String, tClass: Class<T>): T {
        return Gson().fromJson(data, tClass);
    }
}
