/*
 * Every method forwards its arguments unchanged to NativeEngine and returns the native result; the
 * class holds no state, and its private constructor blocks instances. CoherenceEngine and
 * NativeWasmInstance keep the long handles from createEngine and createInstance and pass them back
 * into the later calls.
 */
package com.unity3d.coherence;

import androidx.annotation.Nullable;

// The Java side of the native engine library (NativeEngine). Loading this class installs the
// engine's class filter in ClassFilterHook.
final class CoherenceBridge {

  static {

    // Because this runs in the static initializer, the filter is installed before any engine
    // method here can be called. Each check hands the class name and the caller to the native
    // side.
    ClassFilterHook.setHookSync(
        (clazz, caller) -> NativeEngine.isClassAllowed(clazz.getName(), caller));
  }

  static long createEngine(int options, EngineCallbacks callbacks) {

    return NativeEngine.createEngine(options, callbacks);
  }

  static void destroyEngine(long handle) {

    NativeEngine.destroyEngine(handle);
  }

  static void postPlatformEvent(long handle, int eventType, int flags, @Nullable String className) {

    NativeEngine.postPlatformEvent(handle, eventType, flags, className);
  }

  @Nullable
  static byte[] getCommonAttributes(long handle, int memoryPages, int stackSize) {

    return NativeEngine.getCommonAttributes(handle, memoryPages, stackSize);
  }

  static long createInstance(long handle, byte[] wasm, int optLevel) throws CoherenceException {

    return NativeEngine.createInstance(handle, wasm, optLevel);
  }

  static byte[] invoke(long instance, byte[] argumentsJson) throws CoherenceException {

    return NativeEngine.invoke(instance, argumentsJson);
  }

  static void write(long instance, byte[] value) throws CoherenceException {

    NativeEngine.write(instance, value);
  }

  static void closeInstance(long instance) {

    NativeEngine.closeInstance(instance);
  }

  private CoherenceBridge() {

  }
}
