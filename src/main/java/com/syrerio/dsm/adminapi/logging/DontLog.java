package com.syrerio.dsm.adminapi.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Marks a method whose entry and exit {@link AJLogger} does not trace (for example
 * because its arguments hold passwords).<br>
 * </font>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DontLog {
}
