/*
 * Closeable instance where invoke maps argument bytes to result bytes and write passes bytes in.
 */
package com.unity3d.coherence;

import androidx.annotation.NonNull;

public interface WasmInstance extends AutoCloseable {

  @NonNull
  byte[] invoke(@NonNull byte[] argumentsJson) throws CoherenceException;

  void write(@NonNull byte[] value) throws CoherenceException;
}
