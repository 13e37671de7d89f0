/*
 * Checks ScreenLayoutHelper's window flags, size computations and padding under Robolectric. The
 * helpers make ads and activities, give the display a top cutout, read the fullscreen flag and
 * read view padding as left, top, right, bottom. The tests trace window sizes by orientation,
 * notch and square screen, the decor padding that applyLayout sets for a creative's aspect ratio,
 * and the PaddingApplier's layout listener.
 */
package com.bytedance.sdk.openadsdk.component.reward.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.activity.single.PageBehavior;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The default screen here is 320x470 at density 1 with a 24 px status bar. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutHelperTest {

    static AdModel ad(String json) throws Exception {
        return new AdModel(new JSONObject(json));
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void notch(Activity activity) {
        // The cutout is an 80 px top inset with a 100x80 bounding rect at the top left.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(0, 0, 100, 80), null, null));
    }

    static boolean fullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    static int[] padding(View view) {
        return new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
    }

    @Test
    public void setsTheWindowFlagsAsTheActivityStartsIt() throws Exception {
        Activity activity = activity();
        AdModel landscapeAd = ad("{orientation: 2}");
        int orientation = ScreenLayoutHelper.getOrientation(activity, landscapeAd);
        ScreenLayoutHelper helper = new ScreenLayoutHelper(activity, landscapeAd, orientation, false, null);
        // This sets keep screen on, fullscreen and the short-edges cutout mode.
        helper.applyWindowFlags();

        assertEquals(2, orientation);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(fullscreen(activity));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);

        // a notched portrait page keeps its status bar; a notched landscape one doesn't
        Activity notched = activity();
        notch(notched);
        // The constructor alone makes the fullscreen choice, since applyWindowFlags is never
        // called here.
        new ScreenLayoutHelper(notched, ad("{}"), 1, false, null);
        assertFalse(fullscreen(notched));
        new ScreenLayoutHelper(notched, landscapeAd, 2, false, null);
        assertTrue(fullscreen(notched));
    }

    @Test
    public void windowSizesFollowOrientationNotchAndSquareMode() throws Exception {
        Activity activity = activity();
        AdModel ad = ad("{}");
        // A portrait window is 320 less the 24 px bar, giving 296 square; a landscape window is
        // 320 square.
        assertArrayEquals(new float[]{296, 296}, ScreenLayoutHelper.getWindowSize(activity, 1, false), 0);
        assertArrayEquals(new float[]{320, 320}, ScreenLayoutHelper.getWindowSize(activity, 2, false), 0);
        // Landscape swaps the 320x470 screen to 470x320.
        assertArrayEquals(new float[]{320, 470}, ScreenLayoutHelper.getSizeForOrientation(1, activity, ad), 0);
        assertArrayEquals(new float[]{470, 320}, ScreenLayoutHelper.getSizeForOrientation(2, activity, ad), 0);

        notch(activity);
        // With a notch, landscape shrinks to 296 just like portrait.
        assertArrayEquals(new float[]{296, 296}, ScreenLayoutHelper.getWindowSize(activity, 2, false), 0);
        // the status bar is taken off top and bottom, or only once for a full-screen creative
        assertArrayEquals(new float[]{320, 422}, ScreenLayoutHelper.getSizeForOrientation(1, activity, ad), 0);
        // The aspect ratio 100 creative loses 24 once: 470 - 24 = 446.
        assertArrayEquals(new float[]{320, 446},
                ScreenLayoutHelper.getSizeForOrientation(1, activity, ad("{aspect_ratio: 100}")), 0);

        // a window not laid out yet falls back to the screen less the status bar
        Activity created = Robolectric.buildActivity(Activity.class).create().get();
        // A window that is created but not laid out gives 470 - 24 = 446.
        assertArrayEquals(new float[]{320, 446}, ScreenLayoutHelper.getSizeForOrientation(1, created, ad), 0);

        View page = new View(activity);
        activity.setContentView(page, new FrameLayout.LayoutParams(100, 100));
        // The size is applied only after the looper idles, so the checks follow idle().
        ScreenLayoutHelper.postApplyWindowSize(activity, page, ad);
        // The qualifiers apply to activities built after this call, so only "square" gets the
        // 600x700 dp screen.
        RuntimeEnvironment.setQualifiers("w600dp-h700dp");
        Activity square = activity();
        View squarePage = new View(square);
        square.setContentView(squarePage);
        ScreenLayoutHelper.postApplyWindowSize(square, squarePage, ad);
        shadowOf(Looper.getMainLooper()).idle();

        // On the normal screen the page's 100 px height becomes MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
        FrameLayout.LayoutParams squareParams = (FrameLayout.LayoutParams) squarePage.getLayoutParams();
        assertEquals(576, squareParams.width);
        assertEquals(576, squareParams.height);
        assertEquals(Gravity.CENTER, squareParams.gravity);
    }

    @Test
    public void applyLayoutPadsTheDecorForTheCreativesAspectRatio() throws Exception {
        Activity activity = activity();
        AdSdkContext.init(activity);
        View decor = activity.getWindow().getDecorView();
        RewardPageContext page = new RewardPageContext(activity, null, ad("{aspect_ratio: 1}"), null, 1);

        page.screenHelper.applyLayout(page, false);
        // For aspect 1 in portrait: 320 - 2 * 20 = 280 wide and 280 tall, with (470 - 280) / 2 =
        // 95 above and below.
        assertArrayEquals(new int[]{20, 95, 20, 95}, padding(decor));
        assertEquals(280, page.width);
        assertEquals(280, page.height);

        // Passing true gives the page the whole 320x470 screen.
        page.screenHelper.applyLayout(page, true);
        assertEquals(320, page.width);
        assertEquals(470, page.height);

        RewardPageContext landscape = new RewardPageContext(activity, null, ad("{aspect_ratio: 1, orientation: 2}"), null, 1);
        landscape.screenHelper.applyLayout(landscape, false);
        // Landscape swaps the padding to the sides.
        assertArrayEquals(new int[]{95, 20, 95, 20}, padding(decor));

        RewardPageContext fullScreen = new RewardPageContext(activity, null, ad("{aspect_ratio: 100}"), null, 1);
        // With dialog state 1, the aspect ratio 100 creative is still padded as 95, 20, 95, 20.
        fullScreen.dialog = new PageBehavior();
        fullScreen.dialog.state = 1;
        fullScreen.screenHelper.applyLayout(fullScreen, false);
        assertArrayEquals(new int[]{95, 20, 95, 20}, padding(decor));
        fullScreen.dialog.state = 0;
        fullScreen.screenHelper.applyLayout(fullScreen, false);
        // With state 0 the padding clears and the height takes the full 470.
        assertArrayEquals(new int[]{0, 0, 0, 0}, padding(decor));
        assertEquals(470, fullScreen.height);
    }

    @Test
    public void paddingApplierPadsForTheStatusBarOnANotchedScreen() {
        Activity plain = activity();
        new ScreenLayoutHelper.PaddingApplier().addListener(plain, 1, 100f);
        Activity notched = activity();
        notch(notched);
        ScreenLayoutHelper.PaddingApplier applier = new ScreenLayoutHelper.PaddingApplier();
        applier.addListener(notched, 1, 100f);
        plain.getWindow().getDecorView().requestLayout();
        notched.getWindow().getDecorView().requestLayout();
        // The layout requests run the registered listeners once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = notched.getWindow().getDecorView();
        // On the notched screen the top is padded by the 24 px status bar.
        assertArrayEquals(new int[]{0, 24, 0, 0}, padding(decor));
        // A later layout at another width keeps the same padding.
        decor.layout(0, 0, 300, 470);
        assertArrayEquals(new int[]{0, 24, 0, 0}, padding(decor));
        assertEquals(Color.BLACK, ((ColorDrawable) decor.getBackground()).getColor());
        // Without a notch the decor gets no padding.
        assertArrayEquals(new int[]{0, 0, 0, 0}, padding(plain.getWindow().getDecorView()));
        applier.removeListener(notched);
    }
}
