/*
 * Holds a key string and a value string, both set by the constructor.
 */
package app.idcard;

class KeyValue {
    String key;
    String value;

    public KeyValue(String k, String v) {
        key = k;
        value = v;
    }
}
