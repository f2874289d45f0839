/*
 * Stand-in for the AppCan engine's AppCanAPI marker (the engine is a host program, not served).
 * In the engine it only marks a plug-in method as called from JavaScript.
 */
package org.zywx.wbpalmstar.base.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AppCanAPI {
}
