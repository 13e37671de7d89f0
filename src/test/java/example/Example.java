package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host app's part: creates the SDK's real entry classes, feeds them sample input and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT + " " + RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void coherence() throws Exception {
        // A module that outputs its JSON argument, then the last value written to it.
        String hex = "0061736d01000000010b0260027f7f0060017f017f020e0103656e76066f7574707574000003040301"
                + "000005030100010611037f014180080b7f0141000b7f0141000b072304066d656d6f7279020005616c6c6f"
                + "63000106696e766f6b65000205777269746500030a27030b002300230020006a24000b0e00200020011000"
                + "2301230210000b0a0020002401200124020b";
        byte[] wasm = java.util.HexFormat.of().parseHex(hex);
        try (com.unity3d.coherence.CoherenceEngine engine = new com.unity3d.coherence.CoherenceEngine(
                new com.unity3d.coherence.AppContextConfig.Builder(RuntimeEnvironment.getApplication()).build());
             com.unity3d.coherence.WasmInstance instance = engine.getInstanceFactory().createInstance(
                     new com.unity3d.coherence.WasmModule.Builder().setWasmBytes(wasm).build())) {
            instance.write(" (written)".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] out = instance.invoke("{\"greeting\":\"hello\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            System.out.println("coherence: " + new String(out, java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
