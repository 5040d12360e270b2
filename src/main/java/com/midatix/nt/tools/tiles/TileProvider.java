/*
 * Abstract source of page tiles. Subclasses supply the grid and scale, accept tile requests and
 * render single tiles; setCallback does nothing unless overridden.
 */
package com.midatix.nt.tools.tiles;

import android.graphics.Bitmap;

import java.util.Collection;

public abstract class TileProvider
{
  public abstract int[][] getTileGrid();

  public abstract float getScale();

  public abstract void requestTiles(Collection tiles);

  public abstract Bitmap renderTile(Tile tile);

  public void setCallback(RenderCallback callback)
  {
  }
}
