// Stand-in for the Cosmic platform's DefaultValueAttribute: a property's default value as text.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValueAttribute {
    String value();
}
