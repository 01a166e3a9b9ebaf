package com.embarcadero.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

/** A JSON array over a Gson JsonArray. The server's row lists arrive as arrays of TJSONObject. */
public class TJSONArray extends TJSONValue {

    private final JsonArray mArray;

    public TJSONArray() {
        mArray = new JsonArray();
    }

    public TJSONArray(JsonArray pArray) {
        mArray = pArray == null ? new JsonArray() : pArray;
    }

    /** Parses a JSON array text, e.g. one produced by toString(). */
    public static TJSONArray parse(String pJson) {
        return new TJSONArray(JsonParser.parseString(pJson).getAsJsonArray());
    }

    @Override
    public JsonElement asJsonElement() {
        return mArray;
    }

    public JsonArray asJsonArray() {
        return mArray;
    }

    public int size() {
        return mArray.size();
    }

    /** The element at the index (TJSONObject for a row), or null for a JSON null. */
    public TJSONValue get(int pIndex) {
        return wrap(mArray.get(pIndex));
    }

    /** The element at the index as an object; throws IllegalStateException when it is not one. */
    public TJSONObject getJSONObject(int pIndex) {
        JsonElement vElement = mArray.get(pIndex);
        return vElement.isJsonNull() ? null : new TJSONObject(vElement.getAsJsonObject());
    }

    /** Appends a value (null as JSON null). Returns this array. */
    public TJSONArray add(TJSONValue pValue) {
        mArray.add(pValue == null ? JsonNull.INSTANCE : pValue.asJsonElement());
        return this;
    }

    public TJSONArray add(String pValue) {
        mArray.add(pValue);
        return this;
    }

    public TJSONArray add(Number pValue) {
        mArray.add(pValue);
        return this;
    }
}
