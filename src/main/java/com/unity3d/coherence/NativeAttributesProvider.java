/*
 * Answers each request by passing the engine's current native handle, memory pages and stack size
 * to CoherenceBridge.getCommonAttributes and returning its bytes unchanged.
 */
package com.unity3d.coherence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// Fetches common attributes from the native bridge using the engine's handle.
final class NativeAttributesProvider implements AttributesProvider {

  private final CoherenceEngine engine;

  NativeAttributesProvider(CoherenceEngine engine) {

    this.engine = engine;
  }

  @Override
  @Nullable
  public byte[] fetchAttributes(@NonNull ResourceLimits config) {

    // The NonNull annotation is not enforced at runtime, so a null config is rejected here with
    // IllegalArgumentException.
    if (config == null)

      throw new IllegalArgumentException("config must not be null");

    return CoherenceBridge.getCommonAttributes(
        engine.getNativeHandle(), config.getMemoryPages(), config.getStackSize());
  }
}
