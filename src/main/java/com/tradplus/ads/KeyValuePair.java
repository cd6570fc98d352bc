package com.tradplus.ads;

/**
 * Describes a key-value pair of Strings.
 */
@Deprecated
public class KeyValuePair extends DataElement {

    /**
     * Both fields are private and never assigned in this class, so the getters return null unless
     * they are set reflectively.
     */
    private String key;
    private String value;

    /**
     * Gets the Key of an key-value pair
     *
     * @return Key of a key-value pair
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the Value of an key-value pair
     *
     * @return Value of a key-value pair
     */
    public String getValue() {
        return value;
    }
}
