package com.unity3d.coherence;

import androidx.annotation.Nullable;

/**
 * Exception carrying an error code and an optional message.
 */
public final class CoherenceException extends Exception {

  /**
   * The error code is kept alongside the message, which may be null.
   */
  private final int errorCode;

  public CoherenceException(int errorCode, @Nullable String message) {
    super(message);

    this.errorCode = errorCode;
  }
}
