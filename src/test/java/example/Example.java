package example;

import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.vungle.ads.internal.embeddedbrowser.AdMetadata;
import com.vungle.ads.internal.embeddedbrowser.BrowserSessionManager;
import com.vungle.ads.internal.embeddedbrowser.EmbeddedBrowserActivity;
import com.vungle.ads.internal.embeddedbrowser.EmbeddedBrowserClickFlow;
import com.vungle.ads.internal.embeddedbrowser.EmbeddedBrowserResolution;
import com.vungle.ads.internal.embeddedbrowser.PolicyFactory;
import com.vungle.ads.internal.model.AdConfig;
import com.vungle.ads.internal.network.MetricsEndpoint;
import com.vungle.ads.internal.util.UrlUtils;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The host app's part: creates the SDK's real entry classes, feeds them sample input and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT + " " + RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void embeddedBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        AdConfig config = new AdConfig(null, null, "https://ii.example.com/install", null);
        EmbeddedBrowserClickFlow.INSTANCE.handleAdClick(app, "https://play.google.com/store/apps/details?id=com.example.game",
                null, new EmbeddedBrowserResolution.Valid(PolicyFactory.INSTANCE.createPolicy(config)),
                new AdMetadata("banner"), new UrlUtils("placement-1", "creative-1"), null, BrowserSessionManager.INSTANCE,
                this, () -> { System.out.println("ad clicked"); return Unit.INSTANCE; }, () -> Unit.INSTANCE);
        ActivityController<EmbeddedBrowserActivity> browser = Robolectric.buildActivity(
                EmbeddedBrowserActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("opened " + browser.get().getClass().getSimpleName() + " showing "
                + Shadows.shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
        browser.get().finish();
        browser.destroy();
        System.out.println("browser open: " + BrowserSessionManager.INSTANCE.isOpen() + ", sent " + MetricsEndpoint.INSTANCE.getReceived());
    }
}
