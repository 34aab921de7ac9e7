/*
 * Lets Gson carry byte arrays as Base64 text: serialize encodes them and deserialize decodes them.
 */
package app.remote.api

import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

object ByteArrayAdapter : JsonDeserializer<ByteArray>, JsonSerializer<ByteArray> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ByteArray? {
        // JSON null gives null. A non-string element or bad Base64 makes decoding throw, and
        // runCatching turns that into null so the whole parse does not fail.
        return if (json.isJsonNull) null else runCatching {
            Base64.decode(json.asString, Base64.DEFAULT)
        }.getOrNull()
    }

    override fun serialize(
        src: ByteArray?,
        type: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Base64.DEFAULT wraps long output with line breaks, and decoding with DEFAULT accepts
        // them.
        return JsonPrimitive(Base64.encodeToString(src, Base64.DEFAULT))
    }

}
