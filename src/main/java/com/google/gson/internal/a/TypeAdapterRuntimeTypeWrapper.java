package com.google.gson.internal.a;

import com.google.gson.b.a;
import com.google.gson.d;
import com.google.gson.m;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reading always uses the delegate. Writing can switch to an adapter chosen from the value's
 * actual class.
 */
final class TypeAdapterRuntimeTypeWrapper<T> extends m<T> {
    private final d gson;
    private final m<T> delegate;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(d context, m<T> delegate, Type type) {
        this.gson = context;
        this.delegate = delegate;
        this.type = type;
    }

    public T b(JsonReader in) throws IOException {
        return this.delegate.b(in);
    }

    public void a(JsonWriter out, T value) throws IOException {
        m chosen = this.delegate;
        Type runtimeType = getRuntimeType(this.type, value);
        if (runtimeType != this.type) {
            chosen = this.gson.a(a.a(runtimeType));
            // If the runtime-type adapter is an i.a but the delegate is not, the delegate is kept.
            if ((chosen instanceof i.a) && !(this.delegate instanceof i.a)) {
                chosen = this.delegate;
            }
        }
        chosen.a(out, value);
    }

    private Type getRuntimeType(Type type, Object value) {
        // The runtime class replaces the declared type only for a non-null value whose declared
        // type is Object, a TypeVariable or a plain Class. For example, declared Object with value
        // "x" becomes String.class. Other Type kinds always keep the declared type.
        return (value == null || !(type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) ? type : value.getClass();
    }
}
