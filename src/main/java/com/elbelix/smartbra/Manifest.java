/*
 * Exposes the app's two custom permission names as string constants generated from its manifest.
 */
package com.elbelix.smartbra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String BROADCAST="com.elbelix.smartbra.permission.BROADCAST";
    public static final String JPUSH_MESSAGE="com.elbelix.smartbra.permission.JPUSH_MESSAGE";
  }
}
