package com.unity3d.coherence;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoherenceEngineTest {

  // A module for the engine's guest interface: invoke outputs its argument, then the last value
  // written. Exports memory, alloc (a bump allocator), invoke and write; imports env.output.
  static final String ECHO_MODULE = "0061736d01000000010b0260027f7f0060017f017f020e0103656e76066f"
      + "7574707574000003040301000005030100010611037f014180080b7f0141000b7f0141000b072304066d656d"
      + "6f7279020005616c6c6f63000106696e766f6b65000205777269746500030a27030b002300230020006a2400"
      + "0b0e002000200110002301230210000b0a0020002401200124020b";

  // A module whose invoke asks the engine for the class its argument names (env.find_class) and
  // outputs the answer as '1' or '0'. Exports memory, alloc and invoke; imports env.output too.
  static final String CLASS_MODULE = "0061736d0100000001110360027f7f0060027f7f017f60017f017f021f0203656e"
      + "76066f7574707574000003656e760a66696e645f636c617373000103030202000503010001071b03066d656d6f72"
      + "79020005616c6c6f63000206696e766f6b6500030a1d02040041100b1600410020002001100141306a3a0000410041"
      + "0110000b";

  private final Application app = RuntimeEnvironment.getApplication();
  private final CoherenceEngine engine =
      new CoherenceEngine(new AppContextConfig.Builder(app).setOptions(4).build());

  private WasmInstance instance(byte[] wasm) throws CoherenceException {

    return engine.getInstanceFactory()
        .createInstance(new WasmModule.Builder().setWasmBytes(wasm).build());
  }

  @After
  public void closeEngine() {

    engine.close();
  }

  @Test
  public void runsModule() throws Exception {

    try (WasmInstance instance = instance(HexFormat.of().parseHex(ECHO_MODULE))) {

      instance.write("!".getBytes(UTF_8));

      assertArrayEquals("{\"a\":1}!".getBytes(UTF_8), instance.invoke("{\"a\":1}".getBytes(UTF_8)));
    }
  }

  @Test
  public void classRequestsAreAnsweredByTheFilter() throws Exception {

    try (WasmInstance instance = instance(HexFormat.of().parseHex(CLASS_MODULE))) {

      assertArrayEquals("1".getBytes(UTF_8), instance.invoke("java.lang.String".getBytes(UTF_8)));
      // The engine's filter refuses its own binding to guests.
      assertArrayEquals("0".getBytes(UTF_8), instance.invoke(CoherenceBridge.class.getName().getBytes(UTF_8)));
    }
  }

  @Test
  public void instanceErrors() throws Exception {

    assertThrows(CoherenceException.class, () -> instance("not wasm".getBytes(UTF_8)));

    WasmInstance instance = instance(HexFormat.of().parseHex(ECHO_MODULE));

    instance.close();

    assertThrows(CoherenceException.class, () -> instance.invoke(new byte[0]));

    // The factory reads the engine handle on each call, so a closed engine refuses new instances.
    engine.close();

    assertThrows(CoherenceException.class, () -> instance(HexFormat.of().parseHex(ECHO_MODULE)));
  }

  @Test
  public void fetchesAttributes() {

    AttributesProvider provider = engine.getAttributesProvider();
    ResourceLimits limits = new ResourceLimits.Builder().setMemoryPages(2).setStackSize(64).build();

    assertEquals("{\"memoryPages\":2,\"stackSize\":64,\"options\":4,\"foreground\":true}",
        new String(provider.fetchAttributes(limits), UTF_8));
    assertThrows(IllegalArgumentException.class, () -> provider.fetchAttributes(null));

    engine.close();

    assertNull(provider.fetchAttributes(limits));
  }

  @Test
  public void reportsLifecycle() {

    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

    Configuration landscape = new Configuration(app.getResources().getConfiguration());

    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);
    controller.get().finish();
    controller.pause().stop().destroy();
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);

    // Initial state (flag 1) with the app in the foreground; a configuration change marks the
    // events with 8 and sends no background; finishing marks them with 16; UI_HIDDEN sends nothing.
    String a = "/" + Activity.class.getName();
    List<String> expected = Arrays.asList("1/1", "2/1", "16/0" + a, "17/0" + a, "18/0" + a,
        "19/8" + a, "20/8" + a, "21/8" + a, "16/0" + a, "17/0" + a, "18/0" + a,
        "19/16" + a, "20/16" + a, "3/0", "21/16" + a, "7/0", "7/0");

    assertEquals(expected, NativeEngine.events(engine.getNativeHandle()));
  }
}
