package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/** Writes a value as JSON and reads it back. */
public abstract class ValueAdapter {
    public abstract void write(JsonOutput out, Object value) throws IOException;

    public abstract Object read(JsonInput in) throws MalformedURLException, UnknownHostException, JsonReadException;
}
