/*
 * JNI bridge to the native MapInterfaceSo library, which the static block loads when the class is
 * first initialized; every method is native, so all of its behavior lives in that library.
 */
package com.jalbemex.frm.vmap;

public class readmap
{
  static
  {
    System.loadLibrary("MapInterfaceSo");
  }

  public static native int getFileVersion(String paramString);

  public native void closemap();

  public native int getMapAngle();

  public native void init(String paramString);

  public native int readEnve(int paramInt);

  public native String readmap2Char();

  public native int readmap2Int(int paramInt);
}
