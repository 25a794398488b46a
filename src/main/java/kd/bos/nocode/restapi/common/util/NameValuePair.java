/*
 * Immutable pair of a name and a value, both strings. Nulls are accepted, and equals and hashCode
 * are not overridden.
 */
package kd.bos.nocode.restapi.common.util;

import java.io.Serializable;

/**
 * 名称和值的组合。
 */
public class NameValuePair implements Serializable {

    private final String name;

    private final String value;

    public NameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
