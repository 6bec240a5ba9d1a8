/*
 * Converts a Serializable object to Base64 text with no line breaks by way of ObjectOutputStream,
 * and deserialize does the reverse; callers cast the returned Object themselves.
 */
package serialization;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a preference-safe text (Java serialization in Base64) and
 * back; used for the custom equalizer presets.
 */
public class ObjectDeserializer {

    public String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes, and so flushes, the stream before toByteArray runs, so the
        // buffer holds the whole stream.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public Object deserialize(String text) throws DeserializationException {
        if (text == null || text.isEmpty()) {
            throw new DeserializationException("nothing stored", null);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            throw new DeserializationException("not a stored object", e);
        }
    }
}
