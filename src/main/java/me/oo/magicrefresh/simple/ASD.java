/*
 * Empty public class with no fields, methods or behavior.
 */
package me.oo.magicrefresh.simple;

public class ASD {

}
