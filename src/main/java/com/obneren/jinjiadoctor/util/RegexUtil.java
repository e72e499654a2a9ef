/*
 * Declares a class with no fields and no methods.
 */
package com.obneren.jinjiadoctor.util;

public class RegexUtil {
}
