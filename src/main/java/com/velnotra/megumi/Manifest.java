package com.velnotra.megumi;

public final class Manifest {
  public static final class permission {
    /**
     * Permission names use the application ID "com.velnotra.megumi.pro", not the Java package.
     */
    public static final String C2D_MESSAGE = "com.velnotra.megumi.pro.permission.C2D_MESSAGE";
    public static final String ooy_megumi = "com.velnotra.megumi.pro.ooy_megumi";
  }
}
