package com.unity3d.coherence;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassFilterHookTest {

  private Field hookField;
  private Object bridgeHook;

  @Before
  public void saveHook() throws Exception {

    hookField = ClassFilterHook.class.getDeclaredField("hook");
    hookField.setAccessible(true);
    // Loads the bridge the first time round; the hook is then the one the bridge installed.
    ClassFilterHook.isAllowed(String.class, null);
    bridgeHook = hookField.get(null);
  }

  @After
  public void restoreHook() throws Exception {

    hookField.set(null, bridgeHook);
  }

  @Test
  public void bridgeInstallsFilter() {

    assertFalse(ClassFilterHook.isAllowed(CoherenceBridge.class, "guest"));
    assertTrue(ClassFilterHook.isAllowed(String.class, "guest"));
  }

  @Test
  public void answersFromFilterOrAllows() {

    ClassFilterHook.setHookSync((clazz, caller) -> clazz == Integer.class && "app".equals(caller));

    assertTrue(ClassFilterHook.isAllowed(Integer.class, "app"));
    assertFalse(ClassFilterHook.isAllowed(Integer.class, "guest"));
    // A null class is allowed without asking the filter.
    assertTrue(ClassFilterHook.isAllowed(null, "guest"));

    ClassFilterHook.setHookSync((clazz, caller) -> {
      throw new AssertionError("filter failed");
    });

    assertTrue(ClassFilterHook.isAllowed(Integer.class, "guest"));

    // With no filter set, the loaded bridge installs none again, so every class is allowed.
    ClassFilterHook.setHookSync(null);

    assertTrue(ClassFilterHook.isAllowed(CoherenceBridge.class, "guest"));
  }
}
