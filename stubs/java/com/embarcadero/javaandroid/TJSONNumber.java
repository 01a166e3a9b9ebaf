package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/** A JSON number; a null Integer is sent as JSON null. */
public class TJSONNumber extends TJSONValue {

    private final Number mValue;

    public TJSONNumber(int pValue) {
        mValue = pValue;
    }

    public TJSONNumber(Integer pValue) {
        mValue = pValue;
    }

    public TJSONNumber(long pValue) {
        mValue = pValue;
    }

    public TJSONNumber(float pValue) {
        mValue = pValue;
    }

    public TJSONNumber(double pValue) {
        mValue = pValue;
    }

    /** Used when wrapping numbers read from JSON. */
    public TJSONNumber(Number pValue) {
        mValue = pValue;
    }

    public Number getValue() {
        return mValue;
    }

    public Integer getValueInt() {
        return mValue == null ? null : mValue.intValue();
    }

    public Double getValueDouble() {
        return mValue == null ? null : mValue.doubleValue();
    }

    @Override
    public JsonElement asJsonElement() {
        return mValue == null ? JsonNull.INSTANCE : new JsonPrimitive(mValue);
    }
}
