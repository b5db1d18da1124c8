/*
 * Checks two Gson adapters under Robolectric. TimeTypeAdapter writes and reads java.sql.Time as
 * twelve-hour text and maps JSON null both ways. TypeAdapterRuntimeTypeWrapper picks the adapter
 * of a value's runtime type when writing, while reads always go to the delegate it wraps.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class TimeTypeAdapterTest {

    @Test
    public void timeRoundTripsThroughTwelveHourTextAndRejectsBadText() {
        // Only the factory is registered, so every Time here goes through TimeTypeAdapter.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(TimeTypeAdapter.FACTORY).create();
        Time time = Time.valueOf("15:15:00");
        // The 24-hour 15:15:00 comes out as hour 03 with PM, quoted as a JSON string.
        assertEquals("\"03:15:00 PM\"", gson.toJson(time, Time.class));
        assertEquals(time, gson.fromJson("\"03:15:00 PM\"", Time.class));
        // JSON null maps to Java null in both directions instead of failing.
        assertEquals("null", gson.toJson(null, Time.class));
        assertNull(gson.fromJson("null", Time.class));
        try {
            // Text without seconds and without the AM/PM marker cannot be parsed, and the failure
            // must surface as JsonSyntaxException.
            gson.fromJson("\"15:15\"", Time.class);
            fail();
        } catch (JsonSyntaxException expected) {
        }
    }

    @Test
    public void runtimeTypeWrapperWritesWithTheValuesOwnAdapter() throws IOException {
        Gson gson = new Gson();
        // Writes and reads a fixed marker, so the output shows which adapter ran.
        TypeAdapter<Object> delegate = new TypeAdapter<Object>() {
            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                out.value("delegate");
            }

            @Override
            public Object read(JsonReader in) throws IOException {
                in.skipValue();
                return "delegate";
            }
        };
        // Number declared, Integer given: Integer's own adapter writes it.
        assertEquals("5", write(new TypeAdapterRuntimeTypeWrapper<Object>(gson, delegate, Number.class), 5));
        // The runtime type's adapter is reflective but the delegate is not: the delegate stays.
        assertEquals("\"delegate\"", write(new TypeAdapterRuntimeTypeWrapper<Object>(gson, delegate, Object.class), new Box()));
        // Reading ignores runtime types: the delegate skips the 7 and returns its marker.
        assertEquals("delegate", new TypeAdapterRuntimeTypeWrapper<Object>(gson, delegate, Number.class).fromJson("7"));
    }

    static class Box {
        int n = 1;
    }

    /**
     * Serializes with the adapter alone into a string, so the result shows only what that adapter
     * wrote.
     */
    private static String write(TypeAdapter<Object> adapter, Object value) throws IOException {
        StringWriter out = new StringWriter();
        adapter.write(new JsonWriter(out), value);
        return out.toString();
    }
}
