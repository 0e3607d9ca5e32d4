/*
 * Mutable integer x/y point; the copy constructor copies the two values, so the new Coord does not
 * change with its source.
 */
package com.jalbemex.frm.vmap;

public class Coord
{
  public static final int LENGTH = 8;
  public int mX;
  public int mY;

  public Coord()
  {
    this(0, 0);
  }

  public Coord(int paramInt1, int paramInt2)
  {
    this.mX = paramInt1;
    this.mY = paramInt2;
  }

  public Coord(Coord paramCoord)
  {
    this(paramCoord.mX, paramCoord.mY);
  }

  /**
   * Keeps a reference to the given Coord, not a copy.
   */
  public static class Double
  {
    final Coord coord;

    public Double(Coord paramCoord)
    {
      this.coord = paramCoord;
    }
  }
}
