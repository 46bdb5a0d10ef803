/*
 * Builds and returns a fresh InspectionCompanion.UninitializedPropertyMapException on each call,
 * without throwing it itself.
 */
package com.google.android.material.button;

import android.view.inspector.InspectionCompanion;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static InspectionCompanion.UninitializedPropertyMapException
      Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    return new InspectionCompanion.UninitializedPropertyMapException();
  }
}
