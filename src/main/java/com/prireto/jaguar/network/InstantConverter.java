/*
 * Gson adapter for Instant. It writes the Instant's ISO-8601 text. It reads text first as a strict
 * UTC instant, then with a pattern whose offset has no colon, and throws JsonParseException if
 * neither matches.
 */
package com.prireto.jaguar.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

import java.lang.reflect.Type;

/**
 * Reads and writes Instants as ISO-8601 text; an offset such as +0000 is accepted as well as Z.
 */
public class InstantConverter implements JsonSerializer<Instant>, JsonDeserializer<Instant> {
    /**
     * The optional [.SSS] takes exactly three fraction digits and Z takes an offset such as +0100;
     * for example ...T10:00:00.000+0100 becomes 09:00:00Z.
     */
    private static final DateTimeFormatter OFFSET_WITHOUT_COLON = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z");

    @Override
    public JsonElement serialize(Instant src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String text = json.getAsString();
        try {
            // First try: the plain UTC form ending in Z, as serialize writes it.
            return Instant.parse(text);
        } catch (DateTimeParseException e) {
            try {
                return OffsetDateTime.parse(text, OFFSET_WITHOUT_COLON).toInstant();
            } catch (DateTimeParseException e2) {
                // Only the second parse error is kept as the cause; the first one is dropped.
                throw new JsonParseException("Not an instant: " + text, e2);
            }
        }
    }
}
