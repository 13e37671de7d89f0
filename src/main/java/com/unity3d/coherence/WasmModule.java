/*
 * Immutable pairing of WASM bytes and an optimization level, made only through Builder. optLevel
 * defaults to 1, and wasmBytes stays null if setWasmBytes is never called. getWasmBytes returns
 * the stored array itself.
 */
package com.unity3d.coherence;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class WasmModule {

  private final byte[] wasmBytes;
  private final int optLevel;

  int getOptLevel() {

    return optLevel;
  }

  byte[] getWasmBytes() {

    return wasmBytes;
  }

  private WasmModule(byte[] wasmBytes, int optLevel) {

    this.wasmBytes = wasmBytes;
    this.optLevel = optLevel;
  }

  public static final class Builder {

    private byte[] wasmBytes;
    private int optLevel;

    public Builder() {

      this.optLevel = 1;
    }

    @NonNull
    public WasmModule build() {

      return new WasmModule(wasmBytes, optLevel);
    }

    /**
     * Sets the optimization level (default {@code 1}).
     *
     * @return this builder, for chaining.
     */
    @NonNull
    public Builder setOptLevel(int optLevel) {

      this.optLevel = optLevel;

      return this;
    }

    @NonNull
    public Builder setWasmBytes(@NonNull byte[] wasmBytes) {

      Objects.requireNonNull(wasmBytes, "wasmBytes must not be null");

      // The clone means later edits to the caller's array do not reach the module; build does not
      // copy again, so modules built from one builder share this array.
      this.wasmBytes = wasmBytes.clone();

      return this;
    }
  }
}
