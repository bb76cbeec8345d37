/*
 * Holds one permission name as a constant inside a nested permission class.
 */
package com.garnonex.sdk;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.playonline.cow.permission.C2D_MESSAGE";
  }
}
