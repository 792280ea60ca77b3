/*
 * Supplies an object through a no-argument create call.
 */
package unnamed;

public interface InstanceFactory {
    Object create();
}
