/*
 * Extends NameValuePair with a type string set once in the constructor; the name and value go to
 * the superclass unchanged.
 */
package kd.bos.nocode.restapi.common.util;

/**
 * 在名称和值之外带有类型的组合。
 * 
 */
public class NameValueTypePair extends NameValuePair {

    private final String type;

    public NameValueTypePair(final String name, final String value, final String type) {
        super(name, value);
        this.type = type;
    }
    
    public String getType() {
        return type;
    }
    
}
