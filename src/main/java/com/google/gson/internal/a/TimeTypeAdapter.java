/*
 * Converts java.sql.Time values to and from JSON strings in a 12-hour clock pattern with an AM/PM
 * marker, and writes a null value as JSON null. The nested factory hands out a new adapter only
 * when the requested raw type is exactly Time, so subclasses are not matched. Each adapter owns
 * one SimpleDateFormat, and read and write are synchronized because that formatter keeps mutable
 * state between calls.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class TimeTypeAdapter extends TypeAdapter<Time> {
    public static final TypeAdapterFactory FACTORY = new TimeAdapterFactory();
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    static class TimeAdapterFactory implements TypeAdapterFactory {
        TimeAdapterFactory() {
        }

        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new TimeTypeAdapter() : null;
        }
    }

    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // A string the pattern cannot parse, such as "15:15:00" without a marker, is rethrown
            // as JsonSyntaxException.
            return new Time(this.format.parse(in.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void write(JsonWriter out, Time value) throws IOException {
        String str = null;
        if (value != null) {
            str = this.format.format(value);
        }
        out.value(str);
    }
}
