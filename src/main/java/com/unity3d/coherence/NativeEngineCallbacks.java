/*
 * Keeps the engine it was constructed with and declares no methods of its own.
 */
package com.unity3d.coherence;

final class NativeEngineCallbacks implements EngineCallbacks {

  private final CoherenceEngine engine;

  NativeEngineCallbacks(CoherenceEngine engine) {

    this.engine = engine;
  }
}
