/*
 * Shared immutable empty string set; any attempt to change it throws.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySet {
    public static final Set<String> INSTANCE = Collections.emptySet();
}
