/*
 * Stand-in for the RongCloud IM kit (package io.rong.imkit).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Ties a message provider to the content type it draws (see RongIM.registerMessageTemplate). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();
}
