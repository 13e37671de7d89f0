package com.unity3d.coherence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Source of common-attribute bytes for a given set of resource limits.
 */
public interface AttributesProvider {

  /**
   * Returns the common-attributes bytes for the given resource limits, or {@code null}.
   *
   * @param config the resource limits to fetch attributes for.
   * @return the attribute bytes, or {@code null}.
   */
  @Nullable
  byte[] fetchAttributes(@NonNull ResourceLimits config);
}
