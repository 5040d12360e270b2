/*
 * Callback that receives either a RenderException or a Map of results.
 */
package com.midatix.nt.tools.tiles;

import java.util.Map;

public abstract interface RenderCallback
{
  public abstract void onError(RenderException exception);

  public abstract void onResult(Map result);
}
