package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Set;

/**
 * A JSON object over a Gson JsonObject. The getters look a name up exactly first and then ignoring
 * case (the server's column names come back in upper case). A missing name or a JSON null gives
 * null; a value of another kind throws (ClassCastException, NumberFormatException, ...).
 */
public class TJSONObject extends TJSONValue {

    private final JsonObject mObject;

    public TJSONObject() {
        mObject = new JsonObject();
    }

    public TJSONObject(JsonObject pObject) {
        mObject = pObject == null ? new JsonObject() : pObject;
    }

    /** Parses a JSON object text. */
    public static TJSONObject parse(String pJson) {
        return new TJSONObject(JsonParser.parseString(pJson).getAsJsonObject());
    }

    @Override
    public JsonElement asJsonElement() {
        return mObject;
    }

    public JsonObject asJsonObject() {
        return mObject;
    }

    /** Adds or replaces a pair; a null value is stored as JSON null. Returns this object. */
    public TJSONObject addPairs(String pName, TJSONValue pValue) {
        mObject.add(pName, pValue == null ? JsonNull.INSTANCE : pValue.asJsonElement());
        return this;
    }

    public TJSONObject addPairs(String pName, String pValue) {
        mObject.add(pName, pValue == null ? JsonNull.INSTANCE : new JsonPrimitive(pValue));
        return this;
    }

    public TJSONObject addPairs(String pName, int pValue) {
        mObject.addProperty(pName, pValue);
        return this;
    }

    public TJSONObject addPairs(String pName, double pValue) {
        mObject.addProperty(pName, pValue);
        return this;
    }

    public TJSONObject addPairs(String pName, boolean pValue) {
        mObject.addProperty(pName, pValue);
        return this;
    }

    public boolean has(String pName) {
        return element(pName) != null;
    }

    /** Number of pairs. */
    public int size() {
        return mObject.size();
    }

    public Set<String> keySet() {
        return mObject.keySet();
    }

    public TJSONValue get(String pName) {
        return wrap(element(pName));
    }

    public String getString(String pName) {
        JsonElement vElement = element(pName);
        if (vElement == null) return null;
        return vElement.isJsonPrimitive() ? vElement.getAsString() : vElement.toString();
    }

    public Integer getInt(String pName) {
        JsonElement vElement = element(pName);
        return vElement == null ? null : vElement.getAsInt();
    }

    public Long getLong(String pName) {
        JsonElement vElement = element(pName);
        return vElement == null ? null : vElement.getAsLong();
    }

    public Double getDouble(String pName) {
        JsonElement vElement = element(pName);
        return vElement == null ? null : vElement.getAsDouble();
    }

    public Boolean getBoolean(String pName) {
        JsonElement vElement = element(pName);
        return vElement == null ? null : vElement.getAsBoolean();
    }

    public TJSONObject getJSONObject(String pName) {
        JsonElement vElement = element(pName);
        return vElement == null ? null : new TJSONObject(vElement.getAsJsonObject());
    }

    public TJSONArray getJSONArray(String pName) {
        JsonElement vElement = element(pName);
        return vElement == null ? null : new TJSONArray(vElement.getAsJsonArray());
    }

    /** The element under the name (exact, then ignoring case), or null when missing or JSON null. */
    private JsonElement element(String pName) {
        JsonElement vElement = mObject.get(pName);
        if (vElement == null) {
            for (Map.Entry<String, JsonElement> vEntry : mObject.entrySet()) {
                if (vEntry.getKey().equalsIgnoreCase(pName)) {
                    vElement = vEntry.getValue();
                    break;
                }
            }
        }
        return vElement == null || vElement.isJsonNull() ? null : vElement;
    }
}
