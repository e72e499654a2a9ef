/*
 * Declares a class with no fields, methods or declared supertype.
 */
package com.obneren.jinjiadoctor.widget;

public class EffectView {
}
