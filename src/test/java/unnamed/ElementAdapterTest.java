/*
 * Tests the JSON adapters. ElementAdapter writes a collection element by element through a
 * RuntimeTypeAdapter and reads it back into a new collection built by MultiChannelHandler. Null is
 * handled both ways. HierarchyAdapterFactory checks the class of each value it reads and reports
 * the JSON path. MultiChannelHandler creates instances through a constructor with kind 0 or
 * without one with kind 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ElementAdapterTest {
    private final Gson gson = new Gson();
    private ElementAdapter listAdapter;

    @Before
    public void createListAdapter() throws Exception {
        // Kind 0 uses ArrayList's no-argument constructor, so each read yields a fresh ArrayList.
        listAdapter = new ElementAdapter(new RuntimeTypeAdapter(gson, Object.class), new MultiChannelHandler(0, ArrayList.class.getConstructor()));
    }

    private static String write(ValueAdapter adapter, Object value) throws Exception {
        StringWriter out = new StringWriter();
        adapter.write(new JsonOutput(out), value);
        return out.toString();
    }

    @Test
    public void collectionIsWrittenAndReadBackIntoANewCollection() throws Exception {
        String json = write(listAdapter, Arrays.asList("a", 2, null, true));
        assertEquals("[\"a\",2,null,true]", json);
        Object read = listAdapter.read(new JsonInput(new StringReader(json)));
        assertEquals(ArrayList.class, read.getClass());
        // The elements are read as Object, so Gson reads the number as a Double, and 2 comes back
        // as 2.0.
        assertEquals(Arrays.asList("a", 2.0, null, true), read);
    }

    @Test
    public void nullCollectionIsJsonNullBothWays() throws Exception {
        assertEquals("null", write(listAdapter, null));
        assertNull(listAdapter.read(new JsonInput(new StringReader("null"))));
    }

    @Test
    public void hierarchyAdapterRefusesValueOfWrongClassWithItsPath() throws Exception {
        // The factory wraps Gson's Integer adapter. The adapter it gives for String checks that
        // each value it reads is a String.
        HierarchyAdapterFactory factory = new HierarchyAdapterFactory(Object.class, new GsonValueAdapter(gson.getAdapter(Integer.class)));
        ValueAdapter strings = factory.create(String.class);
        JsonInput in = new JsonInput(new StringReader("[null, 5]"));
        in.beginArray();
        // null passes the check. The next value, 5, is read as an Integer, so the error names that
        // class and the path $[1].
        assertNull(strings.read(in));
        JsonFormatException error = assertThrows(JsonFormatException.class, () -> strings.read(in));
        assertEquals("Expected a java.lang.String but was java.lang.Integer; at path $[1]", error.getMessage());
    }

    public static class Counted {
        final List<String> items = new ArrayList<>();
    }

    public static class Failing {
        public Failing() {
            throw new UnsupportedOperationException("no instances");
        }
    }

    @Test
    public void constructorFailureIsWrappedWithItsOwnCause() throws Exception {
        MultiChannelHandler factory = new MultiChannelHandler(0, Failing.class.getConstructor());
        // The constructor's exception becomes the cause of a RuntimeException, and its message
        // names the constructor.
        RuntimeException error = assertThrows(RuntimeException.class, factory::create);
        assertEquals("Failed to invoke constructor '" + Failing.class.getName() + "()' with no args", error.getMessage());
        assertEquals("no instances", error.getCause().getMessage());
    }

    @Test
    public void unsafeCreationRunsNoConstructor() {
        // Kind 1 allocates the object without running a constructor, so the field initializer
        // never runs and items stays null.
        assertNull(((Counted) new MultiChannelHandler(1, Counted.class).create()).items);
    }
}
