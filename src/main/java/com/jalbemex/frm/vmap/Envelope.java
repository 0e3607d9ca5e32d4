/*
 * Axis-aligned integer bounding box. Each init variant orders its inputs so that min does not
 * exceed max, and null arguments leave the box unchanged. An empty box is stored as max below min,
 * which is what setToNull produces. isNull also treats an all-zero box as empty, and equals treats
 * any two empty boxes as equal whatever their stored numbers.
 */
package com.jalbemex.frm.vmap;

public class Envelope
{
  public int maxX;
  public int maxY;
  public int minX;
  public int minY;

  public Envelope()
  {
    reset();
  }

  public Envelope(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    init(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  public Envelope(Coord paramCoord)
  {
    init(paramCoord);
  }

  public Envelope(Coord paramCoord1, Coord paramCoord2)
  {
    init(paramCoord1, paramCoord2);
  }

  public Envelope(Envelope paramEnvelope)
  {
    init(paramEnvelope);
  }

  public boolean equals(Object paramObject)
  {
    boolean bool = false;
    if ((paramObject != null) && ((paramObject instanceof Envelope)))
    {
      Envelope localEnvelope = (Envelope)paramObject;
      // Two empty boxes compare equal even if their fields differ, e.g. (0,-1,0,-1) and all zeros.
      if (isNull())
        bool = localEnvelope.isNull();
      else if ((this.maxX == localEnvelope.maxX) && (this.maxY == localEnvelope.maxY) && (this.minX == localEnvelope.minX) && (this.minY == localEnvelope.minY))
        bool = true;
    }
    return bool;
  }

  public void init(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Arguments are two corners in any order; e.g. init(5, 2, 1, 8) gives minX 1, maxX 5, minY 2,
    // maxY 8.
    if (paramInt1 < paramInt3)
    {
      this.minX = paramInt1;
      this.maxX = paramInt3;
    }
    else
    {
      this.minX = paramInt3;
      this.maxX = paramInt1;
    }
    if (paramInt2 < paramInt4)
    {
      this.minY = paramInt2;
      this.maxY = paramInt4;
    }
    else
    {
      this.minY = paramInt4;
      this.maxY = paramInt2;
    }
  }

  public void init(Coord paramCoord)
  {
    // A single point gives a zero-size box; at the origin, isNull reports it as empty.
    if (paramCoord != null)
      init(paramCoord.mX, paramCoord.mY, paramCoord.mX, paramCoord.mY);
  }

  public void init(Coord paramCoord1, Coord paramCoord2)
  {
    if ((paramCoord1 != null) && (paramCoord2 != null))
      init(paramCoord1.mX, paramCoord1.mY, paramCoord2.mX, paramCoord2.mY);
  }

  /**
   * Copies the fields as stored, without reordering, so an empty source stays empty.
   */
  public void init(Envelope paramEnvelope)
  {
    if (paramEnvelope != null)
    {
      this.minX = paramEnvelope.minX;
      this.maxX = paramEnvelope.maxX;
      this.minY = paramEnvelope.minY;
      this.maxY = paramEnvelope.maxY;
    }
  }

  public boolean isNull()
  {
    return ((this.maxX == 0) && (this.maxY == 0) && (this.minX == 0) && (this.minY == 0)) || (this.maxX < this.minX) || (this.maxY < this.minY);
  }

  public void reset()
  {
    setToNull();
  }

  public void setToNull()
  {
    this.minX = 0;
    // Setting max one below min marks the box as empty for isNull.
    this.maxX = -1;
    this.minY = 0;
    this.maxY = -1;
  }
}
