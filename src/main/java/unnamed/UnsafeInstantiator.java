package unnamed;

import com.google.gson.internal.UnsafeAllocator;

/** Allocates instances without running a constructor, through Gson's unsafe allocator. */
public final class UnsafeInstantiator {
    public static final UnsafeInstantiator DEFAULT = new UnsafeInstantiator();

    public <T> T newInstance(Class<T> type) throws Exception {
        return UnsafeAllocator.INSTANCE.newInstance(type);
    }
}
