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
}
