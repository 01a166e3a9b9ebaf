package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A JSON true or false. */
public class TJSONBoolean extends TJSONValue {

    private final boolean mValue;

    public TJSONBoolean(boolean pValue) {
        mValue = pValue;
    }

    public boolean getValue() {
        return mValue;
    }

    @Override
    public JsonElement asJsonElement() {
        return new JsonPrimitive(mValue);
    }
}
