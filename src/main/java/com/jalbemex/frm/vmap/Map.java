package com.jalbemex.frm.vmap;

import java.io.File;

public class Map
{
  private boolean loaded = false;
  private Layer layer = null;
  private String path = null;

  public Envelope getEnvelope()
  {
    return this.layer.envelope;
  }

  public int getMapAngle()
  {
    return this.layer.mapAngle;
  }

  public Layer getLayer()
  {
    return this.layer == null ? null : this.layer;
  }

  public int getResultCode()
  {
    return this.loaded ? 0 : -1;
  }

  public int load(String paramString1, String paramString2, String paramString3)
  {
    if ((paramString1 != null) && ((this.path == null) || (paramString1.compareTo(this.path) != 0)))
    {
      try
      {
        this.layer = new Layer();
        if (this.layer.load(paramString1))
          this.loaded = true;
      }
      catch (Exception localException)
      {
        // a map file that cannot be read is removed
        new File(paramString1).delete();
        localException.printStackTrace();
      }
    }
    return getResultCode();
  }
}
