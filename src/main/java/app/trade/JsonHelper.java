/*
 * Reads typed values out of Gson trees without throwing. Each getter gives null, an empty list or
 * false when the object is null, the key is missing or the element has the wrong shape.
 * parseJsonObject turns raw reply text into the object these getters read. ApiRequest.post
 * serializes request maps with the shared GSON instance.
 */
package app.trade;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gson plumbing plus tolerant field readers. Numeric readers accept either a
 * JSON number or a numeric string.
 */
public abstract class JsonHelper
{

    public static final Gson GSON = new Gson();

    public static Boolean getBoolean(JsonObject json, String key)
    {
        // Only a real JSON boolean counts; the string "true" gives null.
        if(json != null && json.has(key))
        {
            JsonElement element = json.get(key);
            if(element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean())
            {
                return Boolean.valueOf(element.getAsBoolean());
            }
        }
        return null;
    }


    public static Integer getInteger(JsonObject json, String key)
    {
        if(json != null && json.has(key))
        {
            JsonElement element = json.get(key);
            if(element != null && element.isJsonPrimitive())
            {
                try
                {
                    if(element.getAsJsonPrimitive().isNumber())
                    {
                        return Integer.valueOf(element.getAsInt());
                    }
                    // Strings are trimmed and parsed, so " 42 " gives 42. "4.2", "abc" or a
                    // boolean fail parsing and give null.
                    return Integer.valueOf(Integer.parseInt(element.getAsString().trim()));
                }
                catch(RuntimeException ignored)
                {
                    return null;
                }
            }
        }
        return null;
    }


    public static boolean getBooleanOrFalse(JsonObject json, String key)
    {
        // Missing, null-valued and false all collapse to false.
        return Boolean.TRUE.equals(getBoolean(json, key));
    }


    public static Long getLong(JsonObject json, String key)
    {
        if(json != null && json.has(key))
        {
            JsonElement element = json.get(key);
            if(element != null && element.isJsonPrimitive())
            {
                try
                {
                    if(element.getAsJsonPrimitive().isNumber())
                    {
                        return Long.valueOf(element.getAsLong());
                    }
                    // Follows the same rules as getInteger, with long range.
                    return Long.valueOf(Long.parseLong(element.getAsString().trim()));
                }
                catch(RuntimeException ignored)
                {
                    return null;
                }
            }
        }
        return null;
    }


    public static JsonObject getJsonObject(JsonObject json, String key)
    {
        if(json != null && json.has(key))
        {
            JsonElement element = json.get(key);
            if(element != null && element.isJsonObject())
            {
                return element.getAsJsonObject();
            }
        }
        return null;
    }


    public static List<JsonObject> getJsonObjectList(JsonObject json, String key)
    {
        if(json != null && json.has(key))
        {
            JsonElement element = json.get(key);
            if(element != null && element.isJsonArray())
            {
                JsonArray array = element.getAsJsonArray();
                // Array entries that are not objects are skipped, so the list can be shorter than
                // the array.
                ArrayList list = new ArrayList(array.size());
                for(JsonElement item : array)
                {
                    if(item != null && item.isJsonObject())
                    {
                        list.add(item.getAsJsonObject());
                    }
                }

                return list;
            } else
            {
                // The empty lists returned here and below are immutable, unlike the filled
                // ArrayList above.
                return Collections.emptyList();
            }
        } else
        {
            return Collections.emptyList();
        }
    }


    public static JsonObject parseJsonObject(String s)
    {
        String trimmed = s.trim();
        // Only text whose first non-blank character is '{' reaches the parser; arrays, scalars and
        // blank text give null.
        if(!trimmed.isEmpty() && trimmed.charAt(0) == '{')
        {
            try
            {
                JsonElement element = new JsonParser().parse(trimmed);
                if(element != null && element.isJsonObject())
                {
                    return element.getAsJsonObject();
                }
            }
            // Malformed input yields null.
            catch(RuntimeException ignored) { }
        }
        return null;
    }


    public static String getString(JsonObject json, String key)
    {
        if(json == null || !json.has(key))
        {
            return null;
        }
        JsonElement element = json.get(key);
        if(element == null || element.isJsonNull() || !element.isJsonPrimitive())
        {
            // Objects, arrays and JSON null give null rather than their text.
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if(primitive.isNumber())
        {
            // Numbers come back in plain notation, so 1E+3 reads as "1000"; booleans read as
            // "true" or "false".
            return primitive.getAsBigDecimal().toPlainString();
        } else
        {
            return primitive.getAsString();
        }
    }

}
