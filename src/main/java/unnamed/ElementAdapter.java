/*
 * Implements one JSON adapter with two modes, chosen by kind. Kind 0 maps a Collection to a JSON
 * array, using an element adapter for each item and a factory that creates the collection on read.
 * Kind 1 delegates to a hierarchy factory's adapter and rejects read values that are not instances
 * of the expected class. The two object fields change meaning with the mode.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collection;

public final class ElementAdapter extends ValueAdapter {
    /**
     * Set only by the constructors: 0 for the collection form, 1 for the hierarchy form.
     */
    public final int kind;
    /**
     * Holds the element adapter in kind 0 and the expected Class in kind 1.
     */
    public final Object adapterOrType;
    /**
     * Holds the collection factory in kind 0 and the hierarchy factory in kind 1.
     */
    public final Object creatorOrFactory;

    public ElementAdapter(RuntimeTypeAdapter elementAdapter, InstanceFactory collectionFactory) {
        super();
        this.kind = 0;
        this.adapterOrType = elementAdapter;
        this.creatorOrFactory = collectionFactory;
    }

    @Override
    public final void write(JsonOutput out, Object value) throws IOException {
        switch (kind) {
            case 0: {
                Collection collection = (Collection) value;
                // A null collection is written as JSON null, not as an empty array.
                if (collection == null) {
                    out.writeNull();
                    return;
                }

                out.beginArray();
                for (Object obj : collection) {
                    ((RuntimeTypeAdapter) this.adapterOrType).write(out, obj);
                }
                out.endArray();
                return;
            }
            default:
                ((HierarchyAdapterFactory) this.creatorOrFactory).adapter.write(out, value);
                return;
        }
    }

    @Override
    public final Object read(JsonInput in) throws MalformedURLException, UnknownHostException, JsonReadException {
        switch (kind) {
            case 0: {
                Collection collection;
                // When the peeked token is 9, the code consumes it with readNull and returns null
                // without creating a collection.
                if (in.peekToken() == 9) {
                    in.readNull();
                    return null;
                }

                // Each read gets a new collection from the factory, and elements are appended in
                // array order.
                collection = (Collection) ((InstanceFactory) this.creatorOrFactory).create();
                in.beginArray();
                while (in.hasNext()) {
                    // Reading goes through the element adapter's delegate, while writing uses the
                    // element adapter itself.
                    collection.add(((RuntimeTypeAdapter) this.adapterOrType).delegate.read(in));
                }
                in.endArray();
                return collection;
            }
            default: {
                Class type = (Class) this.adapterOrType;
                Object value = ((HierarchyAdapterFactory) this.creatorOrFactory).adapter.read(in);
                // Null passes unchecked. For a String type, an Integer value fails with "Expected
                // a java.lang.String but was java.lang.Integer", followed by the reader's path.
                if (value != null && !type.isInstance(value)) {
                    throw new JsonFormatException("Expected a " + type.getName() + " but was " + value.getClass().getName()
                            + "; at path " + in.getPath(true));
                }
                return value;
            }
        }
    }

    /**
     * Selects kind 1, where the adapter-or-type field holds the Class used by the read-side
     * instance check.
     */
    public ElementAdapter(HierarchyAdapterFactory factory, Class type) {
        super();
        this.kind = 1;
        this.creatorOrFactory = factory;
        this.adapterOrType = type;
    }
}
