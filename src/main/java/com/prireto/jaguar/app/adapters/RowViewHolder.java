/*
 * Minimal row holder that keeps the inflated row view for subclasses.
 */
package com.prireto.jaguar.app.adapters;

import android.view.View;

public class RowViewHolder {
  protected final View itemView;

  public RowViewHolder(final View itemView) {
    this.itemView = itemView;
  }
}
