package unnamed;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

/** The JSON token reader of adapters; malformed input fails with JsonReadException. */
public final class JsonInput {
    public final JsonReader reader;

    public JsonInput(Reader in) {
        this.reader = new JsonReader(in);
    }

    private interface Step {
        Object run() throws IOException;
    }

    private static Object call(Step step) throws JsonReadException {
        try {
            return step.run();
        } catch (IOException error) {
            throw new JsonReadException(error);
        }
    }

    /** The next token as Gson's JsonToken ordinal plus one: 9 is JSON null. */
    public int peekToken() throws JsonReadException {
        return (int) call(() -> reader.peek().ordinal() + 1);
    }

    public void readNull() throws JsonReadException {
        call(() -> { reader.nextNull(); return null; });
    }

    public void beginArray() throws JsonReadException {
        call(() -> { reader.beginArray(); return null; });
    }

    public boolean hasNext() throws JsonReadException {
        return (boolean) call(reader::hasNext);
    }

    public void endArray() throws JsonReadException {
        call(() -> { reader.endArray(); return null; });
    }

    /** The path of the value just read (previous) or of the next. */
    public String getPath(boolean previous) {
        return previous ? reader.getPreviousPath() : reader.getPath();
    }
}
