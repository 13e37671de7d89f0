package com.unity3d.coherence;

import androidx.annotation.NonNull;

public final class ResourceLimits {

  private final int stackSize;
  private final int memoryPages;

  int getStackSize() {

    return stackSize;
  }

  int getMemoryPages() {

    return memoryPages;
  }

  /**
   * The parameter order is memoryPages, then stackSize, the reverse of the getters. build passes
   * them in this order.
   */
  private ResourceLimits(int memoryPages, int stackSize) {

    this.memoryPages = memoryPages;
    this.stackSize = stackSize;
  }

  public static final class Builder {

    private int stackSize;
    private int memoryPages;

    public Builder() {

      // Both limits default to 0, and build checks neither range nor sign.
      stackSize = 0;
      memoryPages = 0;
    }

    @NonNull
    public ResourceLimits build() {

      return new ResourceLimits(memoryPages, stackSize);
    }

    /** @deprecated Use {@link #setStackSize(int)}. */
    @Deprecated
    @NonNull
    public Builder setStackSizeCompat(int kibibytes) {

      // Delegates unchanged to setStackSize, so the value is also in kibibytes.
      return setStackSize(kibibytes);
    }

    /**
     * Sets the stack size (default 0).
     *
     * @return this builder, for chaining.
     */
    @NonNull
    public Builder setStackSize(int kibibytes) {

      // The value is stored as given, in kibibytes, with no conversion or bounds check.
      stackSize = kibibytes;

      return this;
    }

    /**
     * Sets the number of memory pages (default 0).
     *
     * @return this builder, for chaining.
     */
    @NonNull
    public Builder setMemoryPages(int pages) {

      memoryPages = pages;

      return this;
    }
  }
}
