/*
 * Copies between lists and sets; toSet drops duplicates but keeps first-seen order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {
    public static Set toSet(List list) {
        return new LinkedHashSet(list);
    }

    public static List toList(Set set) {
        return new ArrayList(set);
    }
}
