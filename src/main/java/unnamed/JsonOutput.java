/*
 * Wraps a Gson JsonWriter over the given writer. The helpers pass straight through and throw
 * IOException unchanged, and adapters may also write to the public writer directly.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

/** The JSON token writer that adapters write to. */
public final class JsonOutput {
    public final JsonWriter writer;

    public JsonOutput(Writer out) {
        this.writer = new JsonWriter(out);
    }

    public void writeNull() throws IOException {
        writer.nullValue();
    }

    public void beginArray() throws IOException {
        writer.beginArray();
    }

    public void endArray() throws IOException {
        writer.endArray();
    }
}
