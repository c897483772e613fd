/*
 * Contract for a loading indicator that lets callers set its pull, release, refreshing and
 * last-updated texts, its drawable and its typeface.
 */
package com.ixsario.zd.weight;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout
{
  public void setLastUpdatedLabel(CharSequence label);

  public void setLoadingDrawable(Drawable drawable);

  public void setPullLabel(CharSequence pullLabel);

  public void setRefreshingLabel(CharSequence refreshingLabel);

  public void setReleaseLabel(CharSequence releaseLabel);

  public void setTextTypeface(Typeface typeface);
}
