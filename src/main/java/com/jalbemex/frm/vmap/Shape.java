/*
 * Holds one polygon of a map layer as indices into a shared Coord array, together with its
 * bounding box, centre and label metrics. calcBounds fills minx..maxy, which calcCenter's
 * fallback, intersects and labelExceedsShape all read, so it has to run first. measureLabel stores
 * the text size that labelExceedsShape and overlaps use. overlaps also needs mDisplayCenter, which
 * a caller sets on both shapes.
 */
package com.jalbemex.frm.vmap;

import android.graphics.Paint;

import com.jalbemex.frm.drawmap.DrawStyle;
import com.jalbemex.frm.map.MapView;

/** One polygon of a map layer; coordinates are map-file units (mm). */
public class Shape
{
  public int mId;
  /**
   * Indices into the Coord array passed to calcBounds and calcCenter, not coordinates themselves.
   */
  public int[] mPoints;
  public int mStyle;
  public int mLevel;
  public String mName = "";
  public int minx;
  public int miny;
  public int maxx;
  public int maxy;
  public Coord mCenter;
  public Coord mDisplayCenter;
  public DrawStyle mDrawStyle;
  public int iconid;
  public int mLabelDisplayWidth;
  public int mLabelDisplayHeight;
  public boolean point;
  private MapView mMapView;
  private float mTextWidth;
  private float mTextHeight;

  public void calcBounds(Coord[] coords)
  {
    if (mPoints == null || mPoints.length == 0)
      return;
    // Seeding the box from the first point avoids a sentinel start value; the loop then visits
    // that point again without changing anything.
    minx = maxx = coords[mPoints[0]].mX;
    miny = maxy = coords[mPoints[0]].mY;
    for (int i : mPoints)
    {
      minx = Math.min(minx, coords[i].mX);
      maxx = Math.max(maxx, coords[i].mX);
      miny = Math.min(miny, coords[i].mY);
      maxy = Math.max(maxy, coords[i].mY);
    }
  }

  // Area centroid of the ring; a degenerate ring falls back to the middle of the bounds.
  public Coord calcCenter(Coord[] coords)
  {
    double a = 0, cx = 0, cy = 0;
    int n = mPoints == null ? 0 : mPoints.length;
    for (int i = 0; i < n; i++)
    {
      Coord p = coords[mPoints[i]];
      Coord q = coords[mPoints[(i + 1) % n]];
      // Shoelace terms: f is twice the signed area of the triangle origin-p-q, so a sums to twice
      // the polygon's area. Example: the square (0,0),(2,0),(2,2),(0,2) gives a=8 and cx=cy=24, so
      // the centre is 24/24=1, that is (1,1).
      double f = (double) p.mX * q.mY - (double) q.mX * p.mY;
      a += f;
      cx += (p.mX + (double) q.mX) * f;
      cy += (p.mY + (double) q.mY) * f;
    }
    // The area is zero for collinear or repeated points; the fallback uses the bounds, so
    // calcBounds must already have run.
    if (a == 0)
      return new Coord((minx + maxx) / 2, (miny + maxy) / 2);
    return new Coord((int) (cx / (3 * a)), (int) (cy / (3 * a)));
  }

  public void setMapView(MapView mapView)
  {
    mMapView = mapView;
  }

  public void measureLabel(Paint paint)
  {
    mTextWidth = paint.measureText(mName);
    Paint.FontMetrics fm = paint.getFontMetrics();
    mTextHeight = fm.bottom - fm.top;
  }

  // mscale is map units per pixel.
  public boolean labelExceedsShape(float mscale)
  {
    // Example: a 40 px label at mscale 10 covers 400 map units, so a shape 300 units wide returns
    // true.
    return mTextWidth * mscale > maxx - minx;
  }

  private float labelWidth()
  {
    // Icon labels use the display size a caller stored; text labels use the size from
    // measureLabel.
    return iconid != 0 ? mLabelDisplayWidth : mTextWidth;
  }

  private float labelHeight()
  {
    return iconid != 0 ? mLabelDisplayHeight : mTextHeight;
  }

  // Labels stay upright on screen, so the centres' offset is turned by the view angle before the
  // screen-aligned boxes are compared.
  public boolean overlaps(Shape other, float sx, float sy, float angle)
  {
    if (mDisplayCenter == null || other.mDisplayCenter == null)
      return false;
    double dx = other.mDisplayCenter.mX - mDisplayCenter.mX;
    double dy = other.mDisplayCenter.mY - mDisplayCenter.mY;
    // Rotating the offset by angle puts it on the screen axes; sx and sy turn the pixel half-sizes
    // into display-centre units.
    double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
    double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
    return Math.abs(rx) < (labelWidth() + other.labelWidth()) / 2 * sx
        && Math.abs(ry) < (labelHeight() + other.labelHeight()) / 2 * sy;
  }

  public boolean intersects(int minX, int maxX, int minY, int maxY)
  {
    // Inclusive test, so boxes that only touch edges count as intersecting.
    return maxx >= minX && minx <= maxX && maxy >= minY && miny <= maxY;
  }
}
