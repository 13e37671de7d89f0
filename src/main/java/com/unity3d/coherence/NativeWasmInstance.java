package com.unity3d.coherence;

import androidx.annotation.NonNull;

// A WASM instance living in the native engine, addressed by its instance handle.
final class NativeWasmInstance implements WasmInstance {

  /**
   * The native instance handle, 0 once closed.
   */
  private volatile long instanceHandle;

  NativeWasmInstance(long engineHandle, byte[] wasmBytes, int optLevel) throws CoherenceException {

    instanceHandle = CoherenceBridge.createInstance(engineHandle, wasmBytes, optLevel);
  }

  @Override
  @NonNull
  public byte[] invoke(@NonNull byte[] argumentsJson) throws CoherenceException {

    return CoherenceBridge.invoke(instanceHandle, argumentsJson);
  }

  @Override
  public void write(@NonNull byte[] value) throws CoherenceException {

    CoherenceBridge.write(instanceHandle, value);
  }

  @Override
  public void close() {

    long handle = instanceHandle;

    instanceHandle = 0;

    if (handle != 0) {

      CoherenceBridge.closeInstance(handle);
    }
  }
}
