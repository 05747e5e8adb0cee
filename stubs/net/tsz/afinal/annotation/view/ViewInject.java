// Stand-in for afinal's ViewInject (afinal is not served here): marks a field that FinalActivity
// sets from findViewById(id) and, where click names a public method, wires it as the view's click.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();
	/**
	 * Unlike afinal, this stub has no longClick, itemClick or select attribute.
	 */
	String click() default "";
}
