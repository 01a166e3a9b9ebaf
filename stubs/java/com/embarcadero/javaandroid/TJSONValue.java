// Stand-in for the DataSnap client's JSON value type: a thin wrapper over a Gson JsonElement.
package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public abstract class TJSONValue {

    /** The Gson element this value wraps (or builds, for the simple values). */
    public abstract JsonElement asJsonElement();

    /** The value as JSON text. */
    @Override
    public String toString() {
        return asJsonElement().toString();
    }

    /** Wraps a Gson element in the matching TJSON class; JSON null (or no element) gives null. */
    public static TJSONValue wrap(JsonElement pElement) {
        if (pElement == null || pElement.isJsonNull()) return null;
        if (pElement.isJsonObject()) return new TJSONObject(pElement.getAsJsonObject());
        if (pElement.isJsonArray()) return new TJSONArray(pElement.getAsJsonArray());
        JsonPrimitive vPrimitive = pElement.getAsJsonPrimitive();
        if (vPrimitive.isBoolean()) return new TJSONBoolean(vPrimitive.getAsBoolean());
        if (vPrimitive.isNumber()) return new TJSONNumber(vPrimitive.getAsNumber());
        return new TJSONString(vPrimitive.getAsString());
    }

    /** Parses JSON text; throws com.google.gson.JsonParseException on bad text. */
    public static TJSONValue parse(String pJson) {
        return wrap(JsonParser.parseString(pJson));
    }
}
