/*
 * Keeps a display template on a field at runtime so it can be read by reflection, either a
 * ${field} pattern or a date format.
 */
package com.dornelix.entitys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)  
public @interface format {
	String value();
}
