package com.unity3d.coherence;

import androidx.annotation.Nullable;

// Optional filter deciding whether a class is allowed. Allows when no filter is installed or the
// filter throws.
final class ClassFilterHook {

  interface ClassFilter {

    boolean check(Class<?> clazz, @Nullable String caller);
  }

  private static volatile ClassFilter hook;

  static boolean isAllowed(@Nullable Class<?> clazz, @Nullable String caller) {

    // A null class is allowed without consulting any filter.
    if (clazz == null) {

      return true;
    }

    // Read the volatile field once so the null check and the call use the same filter.
    ClassFilter filter = hook;

    if (filter == null) {

      // With no filter set yet, force CoherenceBridge initialization and then use whatever hook is
      // set afterwards.
      filter = installHook();
    }

    if (filter == null) {

      return true;
    }

    try {

      return filter.check(clazz, caller);
    } catch (Throwable ignored) {

      // Any Throwable from the filter, Errors included, results in allowing the class.
      return true;
    }
  }

  // Initializes CoherenceBridge, then rereads the filter; returns null if initialization fails.
  @Nullable
  private static ClassFilter installHook() {

    try {

      // Passing true runs static initializers. Any load or initialization failure returns null,
      // which means allow.
      Class.forName(CoherenceBridge.class.getName(), true, ClassFilterHook.class.getClassLoader());
    } catch (Throwable ignored) {

      return null;
    }

    return hook;
  }

  static void setHookSync(@Nullable ClassFilter filter) {

    hook = filter;
  }

  private ClassFilterHook() {

  }
}
