// Stand-in for Mojang's MapCodec, for codecs that always decode to one fixed value.
package com.mojang.serialization;

import com.google.gson.JsonObject;

public final class MapCodec<A> {
    private final A value;

    private MapCodec(A value) {
        this.value = value;
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(value);
    }

    /** A unit codec reads no fields. */
    public A decode(JsonObject fields) {
        return value;
    }
}
