package unnamed;

/** Marks the reflection access that the instance factory relies on. */
public final class ReflectionAccessor {
}
