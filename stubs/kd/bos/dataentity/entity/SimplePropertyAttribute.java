// Stand-in for the Cosmic platform's SimplePropertyAttribute: marks a serialisable simple property.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SimplePropertyAttribute {
    String name() default "";

    boolean isPrimaryKey() default false;
}
