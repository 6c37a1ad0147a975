/*
 * Declares a read-only contract pairing a string name with a string value.
 */
package unnamed;

public interface NameValuePair {
    String getName();
    String getValue();
}
