/*
 * The two core states kept in CoreController's static field.
 */
package unnamed;

public enum ConnectionState {
    V2RAY_CONNECTED,
    V2RAY_DISCONNECTED
}
