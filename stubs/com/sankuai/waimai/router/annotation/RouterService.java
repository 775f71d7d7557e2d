/*
 * Stand-in for WMRouter's @RouterService annotation (com.sankuai.waimai.router), which no
 * registry serves. The generated ServiceInit_* batches hold what it declares.
 */
package com.sankuai.waimai.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RouterService {
    Class[] interfaces();

    String[] key() default {};

    boolean singleton() default false;
}
