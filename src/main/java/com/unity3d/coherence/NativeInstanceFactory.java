package com.unity3d.coherence;

// Creates native WASM instances bound to the engine's handle.
final class NativeInstanceFactory implements InstanceFactory {

  private final CoherenceEngine engine;

  NativeInstanceFactory(CoherenceEngine engine) {

    this.engine = engine;
  }

  @Override
  public WasmInstance createInstance(WasmModule module) throws CoherenceException {

    // The module's byte array is passed through directly, and the handle is read on each call.
    return new NativeWasmInstance(engine.getNativeHandle(), module.getWasmBytes(), module.getOptLevel());
  }
}
