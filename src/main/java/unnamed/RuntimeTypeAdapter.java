/*
 * Writes each value with Gson's adapter for its actual class, so the fields of a subclass are
 * written too. Reading always uses the declared type's adapter, because the JSON holds no class
 * information.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/** Reads through the delegate; writes through Gson's adapter for a value's runtime class if it differs. */
public final class RuntimeTypeAdapter extends ValueAdapter {
    public final ValueAdapter delegate;
    private final Gson gson;
    private final Class declaredType;

    public RuntimeTypeAdapter(Gson gson, Class declaredType) {
        this.gson = gson;
        this.delegate = new GsonValueAdapter(gson.getAdapter(declaredType));
        this.declaredType = declaredType;
    }

    @Override
    public void write(JsonOutput out, Object value) throws IOException {
        // Null and exact-class values use the delegate; for example, a value of declared type
        // Number that holds an Integer is written by Gson's Integer adapter.
        if (value != null && value.getClass() != declaredType) {
            ((TypeAdapter) gson.getAdapter(value.getClass())).write(out.writer, value);
        } else {
            delegate.write(out, value);
        }
    }

    @Override
    public Object read(JsonInput in) throws MalformedURLException, UnknownHostException, JsonReadException {
        return delegate.read(in);
    }
}
