package com.unity3d.coherence;

import androidx.annotation.NonNull;

/**
 * The engine entry: creates the native engine, reports the app's lifecycle to it and hands out the
 * instance factory and the attributes provider. Close it to release the engine.
 */
public final class CoherenceEngine implements AutoCloseable {

  private final InstanceFactory instanceFactory;
  private final AttributesProvider attributesProvider;
  /**
   * The native engine handle, 0 once closed.
   */
  private volatile long nativeHandle;

  public CoherenceEngine(@NonNull AppContextConfig config) {

    nativeHandle =
        CoherenceBridge.createEngine(config.getOptions(), new NativeEngineCallbacks(this));
    instanceFactory = new NativeInstanceFactory(this);
    attributesProvider = new NativeAttributesProvider(this);

    ActivityLifecycleObserver.install(config.getContext(), nativeHandle);
  }

  long getNativeHandle() {

    return nativeHandle;
  }

  @NonNull
  public InstanceFactory getInstanceFactory() {

    return instanceFactory;
  }

  @NonNull
  public AttributesProvider getAttributesProvider() {

    return attributesProvider;
  }

  @Override
  public void close() {

    long handle = nativeHandle;

    nativeHandle = 0;

    if (handle != 0) {

      CoherenceBridge.destroyEngine(handle);
    }
  }
}
