package example;

import com.bytedance.sdk.openadsdk.abx.validation.DslValidator;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfigParser;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import java.util.Arrays;

import org.json.JSONObject;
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
    public void flowDsl() throws Exception {
        // A video ad, then an end card its linked material can't show (no show time), then a playable page that goes back.
        AdModel ad = new AdResponse(Arrays.asList(new AdModel(new JSONObject("{'id':1,'playable_url':'https://p'}")),
                new AdModel(new JSONObject("{'id':2,'multi_ad_config':{'show_time':0}}")))).getAdList().get(0);
        String finishGoto = "'events':[{'on':{'protocol':'page','name':'finish'},'actions':[{'type':'page.goto','args':{'id':'%s'}}]}]";
        JSONObject dsl = new JSONObject("{'dynamic_link_dsl':{'entryPageId':'video','pages':["
                + "{'pageId':'video','type':'ad','materialBinding':{'index':0}," + String.format(finishGoto, "endcard") + "},"
                + "{'pageId':'endcard','type':'endcard','materialBinding':{'index':1}," + String.format(finishGoto, "play") + "},"
                + "{'pageId':'play','type':'playable','materialBinding':{'index':0}," + String.format(finishGoto, "video") + "}]}}");
        FlowConfig flow = new FlowConfigParser().parseFlow(dsl, ad);
        for (ErrorInfo error : new DslValidator().validateWithMaterials(flow, ad)) {
            System.out.println("DSL error: " + error);
        }
        for (PageConfig page : flow.getPages()) {
            System.out.println("DSL page: " + page.getPageId() + " (" + page.getType() + ")" + (page.getPageId().equals(flow.getEntryPage()) ? " entry" : ""));
        }
    }
}
