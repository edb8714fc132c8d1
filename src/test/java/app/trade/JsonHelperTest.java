/*
 * Checks JsonHelper's typed getters on one parsed reply. It covers when a value of the wrong kind
 * gives null, how numbers come back as strings and which text parses as an object.
 */
package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

public class JsonHelperTest {
    /**
     * One object holding numbers, numeric and non-numeric strings, a boolean, a JSON null, an
     * empty object and a mixed array.
     */
    private static final JsonObject REPLY = JsonHelper.parseJsonObject(
            "{\"n\":42,\"s\":\" 42 \",\"f\":\"4.2\",\"big\":\"99999999999\",\"amount\":1.50,\"e\":1e3,"
            + "\"t\":true,\"ts\":\"true\",\"nil\":null,\"obj\":{},\"items\":[{\"a\":1},2,\"x\",{\"b\":2}]}");

    @Test
    public void numbersAreReadFromNumbersOrNumericStrings() {
        assertEquals(Integer.valueOf(42), JsonHelper.getInteger(REPLY, "n"));
        // A numeric string counts once its spaces are trimmed. 4.2 is not an integer, and
        // 99999999999 is past int range but fits a long.
        assertEquals(Integer.valueOf(42), JsonHelper.getInteger(REPLY, "s"));
        assertNull(JsonHelper.getInteger(REPLY, "f"));
        assertNull(JsonHelper.getInteger(REPLY, "big"));
        assertEquals(Long.valueOf(99999999999L), JsonHelper.getLong(REPLY, "big"));
        assertNull(JsonHelper.getInteger(REPLY, "obj"));
        assertNull(JsonHelper.getLong(REPLY, "missing"));
    }

    @Test
    public void stringsKeepAmountsInPlainNotationAndOnlyJsonBooleansCount() {
        // Numbers come back in plain notation as written, so 1.50 keeps its trailing zero and 1e3
        // becomes 1000.
        assertEquals("1.50", JsonHelper.getString(REPLY, "amount"));
        assertEquals("1000", JsonHelper.getString(REPLY, "e"));
        assertEquals("true", JsonHelper.getString(REPLY, "t"));
        assertNull(JsonHelper.getString(REPLY, "nil"));
        assertNull(JsonHelper.getString(REPLY, "obj"));
        assertNull(JsonHelper.getString(null, "n"));
        assertEquals(Boolean.TRUE, JsonHelper.getBoolean(REPLY, "t"));
        // Only a JSON boolean is read as one: the string true yields null from getBoolean and
        // false from the OrFalse form.
        assertNull(JsonHelper.getBoolean(REPLY, "ts"));
        assertFalse(JsonHelper.getBooleanOrFalse(REPLY, "ts"));
        assertTrue(JsonHelper.getBooleanOrFalse(REPLY, "t"));
    }

    @Test
    public void listsKeepOnlyObjectsAndOnlyObjectTextParses() {
        List<JsonObject> items = JsonHelper.getJsonObjectList(REPLY, "items");
        // Of the four array items only the two objects remain, so index 1 is the object holding b.
        assertEquals(2, items.size());
        assertEquals(Integer.valueOf(2), JsonHelper.getInteger(items.get(1), "b"));
        assertTrue(JsonHelper.getJsonObjectList(REPLY, "obj").isEmpty());
        assertNull(JsonHelper.getJsonObject(REPLY, "items"));
        // Only object text parses: an array or truncated text gives null, while surrounding spaces
        // are allowed.
        assertNull(JsonHelper.parseJsonObject(" [1] "));
        assertNull(JsonHelper.parseJsonObject("{\"a\":"));
        assertEquals(Integer.valueOf(1), JsonHelper.getInteger(JsonHelper.parseJsonObject("  {\"a\":1} "), "a"));
    }
}
