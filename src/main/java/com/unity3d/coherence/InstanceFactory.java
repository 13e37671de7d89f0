package com.unity3d.coherence;

import androidx.annotation.NonNull;

/**
 * NativeInstanceFactory implements this by binding each instance to the engine handle.
 */
public interface InstanceFactory {

  // Creates a new WASM instance from the given module.
  @NonNull
  WasmInstance createInstance(@NonNull WasmModule module) throws CoherenceException;
}
