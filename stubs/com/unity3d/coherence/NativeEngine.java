// Stand-in for the native WebAssembly engine library behind CoherenceBridge, which is not in the
// tree. Modules run on the Chicory runtime, interpreted, so the optimization level is not used.
// Guest interface of this stand-in: the module exports "memory", "alloc(len) -> ptr",
// "invoke(ptr, len)" and "write(ptr, len)", and may import "env" "output(ptr, len)": the bytes it
// outputs during a call are what invoke returns; and "env" "find_class(ptr, len) -> i32": asks for
// the class of that name, 1 when it exists and the class filter (ClassFilterHook) allows it, else 0.
package com.unity3d.coherence;

import com.dylibso.chicory.runtime.HostFunction;
import com.dylibso.chicory.runtime.ImportValues;
import com.dylibso.chicory.runtime.Instance;
import com.dylibso.chicory.wasm.Parser;
import com.dylibso.chicory.wasm.types.FunctionType;
import com.dylibso.chicory.wasm.types.ValType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NativeEngine {

  static final int ERROR_NO_SUCH_HANDLE = 1;
  static final int ERROR_BAD_MODULE = 2;
  static final int ERROR_GUEST_FAILED = 3;

  private static final AtomicLong lastHandle = new AtomicLong();
  private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();
  private static final Map<Long, Guest> guests = new ConcurrentHashMap<>();

  private static final class Engine {

    final int options;
    /** The platform events received, as "type/flags" or "type/flags/class". */
    final List<String> events = new ArrayList<>();
    boolean foreground;

    Engine(int options) {

      this.options = options;
    }
  }

  private static final class Guest {

    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Instance instance;
  }

  // The callbacks are kept by the native engine; this stand-in calls none of them.
  static long createEngine(int options, EngineCallbacks callbacks) {

    long handle = lastHandle.incrementAndGet();

    engines.put(handle, new Engine(options));

    return handle;
  }

  static void destroyEngine(long handle) {

    engines.remove(handle);
  }

  static void postPlatformEvent(long handle, int eventType, int flags, String className) {

    Engine engine = engines.get(handle);

    if (engine == null) {

      return;
    }

    synchronized (engine) {

      engine.events.add(eventType + "/" + flags + (className == null ? "" : "/" + className));

      if (eventType == 2 || eventType == 3) {

        engine.foreground = eventType == 2;
      }
    }
  }

  static List<String> events(long handle) {

    Engine engine = engines.get(handle);

    synchronized (engine) {

      return new ArrayList<>(engine.events);
    }
  }

  // The attributes every request shares: the limits asked for, the engine options and whether
  // the app is in the foreground, as JSON; null for an unknown engine.
  static byte[] getCommonAttributes(long handle, int memoryPages, int stackSize) {

    Engine engine = engines.get(handle);

    if (engine == null) {

      return null;
    }

    synchronized (engine) {

      return String.format(Locale.ROOT,
          "{\"memoryPages\":%d,\"stackSize\":%d,\"options\":%d,\"foreground\":%b}",
          memoryPages, stackSize, engine.options, engine.foreground)
          .getBytes(StandardCharsets.UTF_8);
    }
  }

  static long createInstance(long handle, byte[] wasm, int optLevel) throws CoherenceException {

    if (!engines.containsKey(handle)) {

      throw new CoherenceException(ERROR_NO_SUCH_HANDLE, "no engine " + handle);
    }

    Guest guest = new Guest();
    HostFunction output = new HostFunction("env", "output",
        FunctionType.of(List.of(ValType.I32, ValType.I32), List.of()),
        (instance, args) -> {
          byte[] bytes = instance.memory().readBytes((int) args[0], (int) args[1]);

          guest.output.write(bytes, 0, bytes.length);

          return null;
        });
    HostFunction classRequest = new HostFunction("env", "find_class",
        FunctionType.of(List.of(ValType.I32, ValType.I32), List.of(ValType.I32)),
        (instance, args) -> new long[] {
            findClass(instance.memory().readString((int) args[0], (int) args[1])) ? 1 : 0});

    try {

      guest.instance = Instance.builder(Parser.parse(wasm))
          .withImportValues(ImportValues.builder().addFunction(output, classRequest).build())
          .build();
    } catch (RuntimeException e) {

      throw new CoherenceException(ERROR_BAD_MODULE, String.valueOf(e.getMessage()));
    }

    long instanceHandle = lastHandle.incrementAndGet();

    guests.put(instanceHandle, guest);

    return instanceHandle;
  }

  static byte[] invoke(long instance, byte[] argumentsJson) throws CoherenceException {

    return call(instance, "invoke", argumentsJson);
  }

  static void write(long instance, byte[] value) throws CoherenceException {

    call(instance, "write", value);
  }

  static void closeInstance(long instance) {

    guests.remove(instance);
  }

  // A guest may reach any class but the engine's own binding.
  static boolean isClassAllowed(String className, String caller) {

    return !className.startsWith(NativeEngine.class.getPackage().getName() + ".");
  }

  // Resolves a class a guest asks for, without initializing it, and lets the class filter decide;
  // a guest has no Java caller.
  private static boolean findClass(String className) {

    try {

      return ClassFilterHook.isAllowed(
          Class.forName(className, false, NativeEngine.class.getClassLoader()), null);
    } catch (ClassNotFoundException e) {

      return false;
    }
  }

  // Copies the bytes into guest memory, calls the export with (ptr, len) and returns the output.
  private static byte[] call(long instance, String export, byte[] bytes)
      throws CoherenceException {

    Guest guest = guests.get(instance);

    if (guest == null) {

      throw new CoherenceException(ERROR_NO_SUCH_HANDLE, "no instance " + instance);
    }

    synchronized (guest) {

      try {

        guest.output.reset();

        int ptr = (int) guest.instance.export("alloc").apply(bytes.length)[0];

        guest.instance.memory().write(ptr, bytes);
        guest.instance.export(export).apply(ptr, bytes.length);

        return guest.output.toByteArray();
      } catch (RuntimeException e) {

        throw new CoherenceException(ERROR_GUEST_FAILED, export + ": " + e.getMessage());
      }
    }
  }

  private NativeEngine() {

  }
}
