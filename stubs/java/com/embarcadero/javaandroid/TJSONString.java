package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/** A JSON string; a null value is sent as JSON null. */
public class TJSONString extends TJSONValue {

    private final String mValue;

    public TJSONString(String pValue) {
        mValue = pValue;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public JsonElement asJsonElement() {
        return mValue == null ? JsonNull.INSTANCE : new JsonPrimitive(mValue);
    }
}
