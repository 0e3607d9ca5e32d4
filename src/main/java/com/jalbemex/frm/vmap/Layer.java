/*
 * Loads one map layer through the native readmap reader: first the envelope, then a shared
 * coordinate table, then shapes whose point lists are indices into that table. For each shape it
 * computes bounds and a center, and it replaces the center with findLabelPoint's result whenever
 * containsPoint reports the center as outside. containsPoint and findLabelPoint both walk the
 * polygon edges as consecutive index pairs, wrapping from the last point back to the first.
 */
package com.jalbemex.frm.vmap;

import com.jalbemex.frm.drawmap.DrawStyle;
import com.jalbemex.frm.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class Layer
{
  public Coord[] coords;
  public Edge[] edges;
  public Envelope envelope = new Envelope();
  public int mapAngle = 0;
  public Shape[] shapes;

  // Scans the vertical middle of the shape and returns the middle of the widest crossing segment.
  public Coord findLabelPoint(Shape paramShape)
  {
    Coord localObject = null;
    // i is the horizontal row halfway between the shape's miny and maxy.
    int i = (paramShape.maxy + paramShape.miny) / 2;
    int j = paramShape.mPoints.length;
    ArrayList localArrayList = new ArrayList();
    for (int k = 0; k < j; k++)
    {
      Coord localCoord1 = this.coords[paramShape.mPoints[k]];
      Coord localCoord2 = this.coords[paramShape.mPoints[((k + 1) % j)]];
      // Horizontal edges are skipped, and the half-open test (min ≤ i < max) counts a vertex
      // shared by two edges only once.
      if ((localCoord1.mY == localCoord2.mY) || (i < Math.min(localCoord1.mY, localCoord2.mY)) || (i >= Math.max(localCoord1.mY, localCoord2.mY)))
        continue;
      // Linear interpolation of the edge's x at row i; e.g. edge (0,0)-(10,20) at i = 5 gives x =
      // 2.5.
      double d = localCoord1.mX + (double)(i - localCoord1.mY) * (localCoord2.mX - localCoord1.mX) / (localCoord2.mY - localCoord1.mY);
      localArrayList.add(Double.valueOf(d));
    }
    // With no crossings on row i the method returns null, and that null becomes the shape's
    // center.
    if (!localArrayList.isEmpty())
    {
      // After sorting, the crossings form pairs (0,1), (2,3), ... of the spans lying inside the
      // shape; the loop keeps the start index of the widest span.
      Collections.sort(localArrayList);
      int m = 0;
      double d1 = 0.0D;
      for (int n = 0; n < localArrayList.size(); n += 2)
      {
        double d2 = Math.abs(((Double)localArrayList.get(n)).doubleValue() - ((Double)localArrayList.get(1 + n)).doubleValue());
        if (d2 > d1)
        {
          m = n;
          d1 = d2;
        }
      }
      // The cast truncates the sum before the integer halving; e.g. crossings 2.5 and 10.0 give
      // 12, so x = 6.
      int i1 = (int)(((Double)localArrayList.get(m)).doubleValue() + ((Double)localArrayList.get(m + 1)).doubleValue()) / 2;
      localObject = new Coord(i1, i);
    }
    return localObject;
  }

  // Counts the edges crossed by a ray going right from the point; odd means inside.
  public boolean containsPoint(Shape paramShape, float paramFloat1, float paramFloat2)
  {
    // When Utils.isEmpty(mName) holds, the shape never contains the point and no geometry is
    // tested.
    if (!Utils.isEmpty(paramShape.mName))
    {
      int j = 0;
      for (int i = 0; i < paramShape.mPoints.length; i++)
      {
        Coord localCoord1 = this.coords[paramShape.mPoints[i]];
        Coord localCoord2 = this.coords[paramShape.mPoints[((i + 1) % paramShape.mPoints.length)]];
        // Counts an edge only when it spans the point's y (half-open, horizontal edges skipped)
        // and crosses strictly to the right of x; e.g. a point inside a square meets one edge, so
        // the count of 1 is odd.
        if ((localCoord1.mY != localCoord2.mY) && (paramFloat2 >= Math.min(localCoord1.mY, localCoord2.mY)) && (paramFloat2 < Math.max(localCoord1.mY, localCoord2.mY)) && ((localCoord1.mX + (double)(paramFloat2 - localCoord1.mY) * (localCoord2.mX - localCoord1.mX) / (localCoord2.mY - localCoord1.mY) > paramFloat1)))
          j++;
      }
      return j % 2 == 1;
    }
    return false;
  }

  public boolean load(String paramString)
  {
    // The loops call readmap2Int with the same argument for every item, so each call is relied on
    // to return the next value; keep the read order as it is.
    readmap localreadmap = new readmap();
    localreadmap.init(paramString);
    this.mapAngle = localreadmap.getMapAngle();
    // The envelope fields are assigned directly, without init's min/max ordering.
    this.envelope.minX = localreadmap.readEnve(1);
    this.envelope.minY = localreadmap.readEnve(2);
    this.envelope.maxX = localreadmap.readEnve(3);
    this.envelope.maxY = localreadmap.readEnve(4);
    // When the count is not positive, coords is left as it was.
    int i = localreadmap.readmap2Int(1);
    if (i > 0)
    {
      this.coords = new Coord[i];
      int i5 = 0;
      while (i5 < i)
      {
        this.coords[i5] = new Coord();
        this.coords[i5].mX = localreadmap.readmap2Int(2);
        this.coords[i5].mY = localreadmap.readmap2Int(3);
        i5++;
      }
    }
    int j = localreadmap.readmap2Int(4);
    if (j > 0)
    {
      this.shapes = new Shape[j];
      for (int k = 0; k < j; k++)
      {
        this.shapes[k] = new Shape();
        this.shapes[k].mId = localreadmap.readmap2Int(5);
        // A shape with no points leaves mPoints unset.
        int i2 = localreadmap.readmap2Int(6);
        if (i2 > 0)
        {
          this.shapes[k].mPoints = new int[i2];
          for (int i3 = 0; i3 < i2; i3++)
            this.shapes[k].mPoints[i3] = localreadmap.readmap2Int(7);
        }
        this.shapes[k].mStyle = localreadmap.readmap2Int(8);
        this.shapes[k].mLevel = localreadmap.readmap2Int(9);
        this.shapes[k].mName = localreadmap.readmap2Char();
        // Bounds and center are computed from coords, which is why the coordinates are read before
        // the shapes.
        this.shapes[k].calcBounds(this.coords);
        this.shapes[k].mCenter = this.shapes[k].calcCenter(this.coords);
        // The center is replaced whenever containsPoint reports it as outside, which includes
        // every shape whose name is empty.
        if ((!this.shapes[k].mName.equalsIgnoreCase(null)) && (!containsPoint(this.shapes[k], this.shapes[k].mCenter.mX, this.shapes[k].mCenter.mY)))
          this.shapes[k].mCenter = findLabelPoint(this.shapes[k]);
        this.shapes[k].mDrawStyle = new DrawStyle(this.shapes[k].mStyle);
      }
      // load returns true on both paths, so the return value carries no read result.
      return true;
    }
    return true;
  }
}
