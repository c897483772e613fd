package com.ixsario.zd.weight;

import android.view.View;

/**
 * Declares two separate ways to hand an implementer its empty view.
 */
public abstract interface EmptyViewMethodAccessor
{
  public abstract void setEmptyView(View paramView);

  public abstract void setEmptyViewInternal(View paramView);
}
