/*
 * Lets the ValueAdapter API run on a Gson TypeAdapter by passing it the JsonWriter or JsonReader
 * inside the project's output and input wrappers.
 */
package unnamed;

import com.google.gson.TypeAdapter;

import java.io.IOException;

/** A ValueAdapter that hands the value to Gson's own TypeAdapter for its type. */
public final class GsonValueAdapter extends ValueAdapter {
    private final TypeAdapter adapter;

    public GsonValueAdapter(TypeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void write(JsonOutput out, Object value) throws IOException {
        adapter.write(out.writer, value);
    }

    @Override
    public Object read(JsonInput in) throws JsonReadException {
        try {
            return adapter.read(in.reader);
        } catch (IOException error) {
            throw new JsonReadException(error);
        }
    }
}
