package com.ixsario.zd.weight;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for a loading layout's pull, release, refreshing and last-updated labels, plus its
 * drawable and typeface.
 */
public abstract interface ILoadingLayout
{
  public abstract void setLastUpdatedLabel(CharSequence paramCharSequence);

  public abstract void setLoadingDrawable(Drawable paramDrawable);

  public abstract void setPullLabel(CharSequence paramCharSequence);

  public abstract void setRefreshingLabel(CharSequence paramCharSequence);

  public abstract void setReleaseLabel(CharSequence paramCharSequence);

  public abstract void setTextTypeface(Typeface paramTypeface);
}
