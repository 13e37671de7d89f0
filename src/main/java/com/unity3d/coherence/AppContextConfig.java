/*
 * Immutable pairing of a Context and integer option flags, made only through Builder. Builder
 * keeps the application context when getApplicationContext returns one and otherwise the context
 * given. Options default to 0 and are stored exactly as set.
 */
package com.unity3d.coherence;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class AppContextConfig {

  private final int options;
  private final Context context;

  Context getContext() {

    return context;
  }

  int getOptions() {

    return options;
  }

  private AppContextConfig(Context context, int options) {

    this.context = context;
    this.options = options;
  }

  public static final class Builder {

    private final Context context;
    private int options;

    public Builder(@NonNull Context context) {

      Objects.requireNonNull(context, "context must not be null");

      Context applicationContext = context.getApplicationContext();

      // Falling back to the given context keeps the config non-null when no application context is
      // available.
      this.context = applicationContext != null ? applicationContext : context;
      this.options = 0;
    }

    @NonNull
    public AppContextConfig build() {

      return new AppContextConfig(context, options);
    }

    /**
     * Sets the option flags.
     *
     * @return this builder, for chaining.
     */
    @NonNull
    public Builder setOptions(int options) {

      this.options = options;

      return this;
    }
  }
}
