/*
 * Holds a name that toString returns, or null if it is unset.
 */
package com.obneren.jinjiadoctor.data;

public class StageBeen {
  public String name;

  @Override
  public String toString() {
    return name;
  }
}
