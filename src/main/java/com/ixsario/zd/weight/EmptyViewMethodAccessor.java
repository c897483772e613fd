/*
 * Contract for views whose empty-state view can be set through a public setter and an internal
 * setter.
 */
package com.ixsario.zd.weight;

import android.view.View;

public interface EmptyViewMethodAccessor
{
  public void setEmptyView(View emptyView);

  public void setEmptyViewInternal(View emptyView);
}
