/*
 * Checks DslValidator against flow configs that FlowConfigParser builds from JSON DSL strings.
 * Each test compares the reported errors as "LEVEL code pageId" strings, in the order they are
 * reported. The helpers build pages, flatten errors and wrap material JSONs in an AdResponse so
 * the first ad can reach its siblings. The tests cover goto targets, cycles, the entry page, page
 * and rule checks, and binding pages to materials.
 */
package com.bytedance.sdk.openadsdk.abx.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfigParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DslValidatorTest {

    /**
     * The DSL strings use single quotes, which JSONObject accepts. A null ad leaves page materials
     * unresolved at parse time.
     */
    static FlowConfig parse(String dsl, AdModel ad) throws Exception {
        return new FlowConfigParser().parseFlow(new JSONObject(dsl), ad);
    }

    static String page(String id, String type, String gotoId) {
        // A null gotoId gives a page with no way out. Otherwise the page gets one rule that jumps
        // to gotoId on page finish; for example, page("a","ad","b") leads a to b.
        String events = gotoId == null ? "" : ",'events':[{'on':{'protocol':'page','name':'finish'},"
                + "'actions':[{'type':'page.goto','args':{'id':'" + gotoId + "'}}]}]";
        // Every page built here binds material index 0.
        return "{'pageId':'" + id + "','type':'" + type + "','materialBinding':{'index':0}" + events + "}";
    }

    /** "LEVEL code pageId" for each error. */
    static List<String> codes(List<ErrorInfo> errors) {
        List<String> codes = new ArrayList<>();
        for (ErrorInfo error : errors) {
            // A report without a page id prints as "null", and the expected strings rely on that.
            codes.add(error.getLevel() + " " + error.getCode() + " " + error.getPageId());
        }
        return codes;
    }

    static AdModel adWith(String... materials) throws Exception {
        List<AdModel> ads = new ArrayList<>();
        for (String material : materials) {
            ads.add(new AdModel(new JSONObject(material)));
        }
        // The first ad is returned through its AdResponse so that index bindings can reach the
        // other ads in the list.
        return new AdResponse(ads).getAdList().get(0);
    }

    @Test
    public void validateFindsMissingGotoTargetAndCycleAndStoresErrors() throws Exception {
        // The target "nowhere" is not a page, so the report carries the target id and is only a
        // warning.
        FlowConfig missing = parse("{'entryPageId':'a','pages':[" + page("a", "ad", "nowhere") + "]}", null);
        List<ErrorInfo> errors = new DslValidator().validate(missing);
        assertEquals(Arrays.asList("WARNING goto_target_missing nowhere"), codes(errors));
        // validate returns the same list it stores on the flow.
        assertSame(errors, missing.getErrors());

        FlowConfig cycle = parse("{'entryPageId':'a','pages':[" + page("a", "ad", "b") + "," + page("b", "playable", "a") + "]}", null);
        // The loop a to b to a reports each page in the cycle once, a before b.
        assertEquals(Arrays.asList("FATAL control_flow_cycle a", "FATAL control_flow_cycle b"), codes(new DslValidator().validate(cycle)));

        // Page a has two rules, finish to b and click to c. Only the a/b loop is a cycle, and the
        // dead end c adds nothing.
        FlowConfig twoRules = parse("{'entryPageId':'a','pages':[{'pageId':'a','type':'ad','materialBinding':{'index':0},'events':["
                + "{'on':{'protocol':'page','name':'finish'},'actions':[{'type':'page.goto','args':{'id':'b'}}]},"
                + "{'on':{'protocol':'page','name':'click'},'actions':[{'type':'page.goto','args':{'id':'c'}}]}]},"
                + page("b", "playable", "a") + "," + page("c", "ad", null) + "]}", null);
        assertEquals(Arrays.asList("FATAL control_flow_cycle a", "FATAL control_flow_cycle b"), codes(new DslValidator().validate(twoRules)));

        FlowConfig chain = parse("{'entryPageId':'a','pages':[" + page("a", "ad", "b") + "," + page("b", "playable", null) + "]}", null);
        // A straight chain a to b gives an empty list.
        assertEquals(new ArrayList<String>(), codes(new DslValidator().validate(chain)));
    }

    @Test
    public void entryPageFallsBackToFirstPageOrIsFatalWithoutPages() throws Exception {
        FlowConfig flow = parse("{'pages':[" + page("a", "ad", null) + "]}", null);
        // After parsing, the entry is replaced with an id that no page has.
        flow.setEntryPage("gone");
        assertEquals(Arrays.asList("WARNING missing_entry_page gone"), codes(new DslValidator().validate(flow)));
        // The validator repairs the entry to the first page.
        assertEquals("a", flow.getEntryPage());

        // A flow without pages gets two fatal errors, neither of which has a page id.
        assertEquals(Arrays.asList("FATAL dsl_parse_failure null", "FATAL missing_entry_page null"),
                codes(new DslValidator().validate(parse("{'flowId':'f'}", null))));
        // A null flow yields only the parse failure.
        assertEquals(Arrays.asList("FATAL dsl_parse_failure null"), codes(new DslValidator().validate(null)));
    }

    @Test
    public void pageAndRuleChecks() throws Exception {
        // Page "a" appears twice, "c" has no materialBinding and a string prerender, and the rules
        // mix two gotos, a missing protocol and a rule with no trigger.
        FlowConfig flow = parse("{'entryPageId':'a','pages':[" + page("a", "ad", null) + "," + page("a", "video", null) + ",{'pageId':'c','type':'ad','prerender':'yes'}],"
                + "'rules':[{'on':{'name':'x','pageId':'a'},'actions':[{'type':'page.goto','args':{'id':'a'}},{'type':'page.goto','args':{'id':'a'}}]},"
                + "{'on':{'protocol':'page','name':'visible'},'actions':[{'type':'page.mute'}]},"
                + "{'on':{'protocol':'topbar','name':'click','args':{'value':'sound'}},'actions':[{'type':'page.close'}]},"
                + "{'on':{'name':'y'},'actions':[{'type':'dialog.show','args':{'initialHidden':true}}]},"
                + "{'actions':[{'type':'page.close'}]}]}", null);
        // Every fatal error comes before any warning, and rule errors print null because they have
        // no page.
        assertEquals(Arrays.asList(
                "FATAL duplicate_page_id a",
                "FATAL missing_required_payload a",
                "FATAL missing_required_payload c",
                "FATAL multiple_goto_in_rule null",
                "FATAL control_flow_cycle a",
                "FATAL illegal_built_in_action null",
                "FATAL illegal_built_in_action null",
                "WARNING unsupported_action null",
                "WARNING invalid_rule null",
                "WARNING invalid_page_prerender_config c",
                "WARNING deprecated_topbar_hidden_event null"), codes(new DslValidator().validate(flow)));
    }

    @Test
    public void materialChecksBindEachPageOrReportWhyNot() throws Exception {
        // Six pages with indexes 0, 5, 1, 2 and 1; "agg" has no binding at all.
        String dsl = "{'entryPageId':'a','pages':[" + page("a", "ad", null) + ","
                + "{'pageId':'far','type':'ad','materialBinding':{'index':5}},"
                + "{'pageId':'play','type':'playable','materialBinding':{'index':1}},"
                + "{'pageId':'lp','type':'landingpage','materialBinding':{'index':2}},"
                + "{'pageId':'lp2','type':'landingpage','materialBinding':{'index':1}},"
                + "{'pageId':'agg','type':'agg_endcard'}]}";
        // Three ads: index 0 carries a playable URL and an aggregate URL, index 1 a
        // no_creative_direct landing type, and index 2 an endcard_direct type with an endcard URL.
        AdModel ad = adWith("{'id':1,'playable_url':'https://p','multi_ad_config':{'agg_endcard_url':'https://agg'}}",
                "{'id':2,'landing_type':'no_creative_direct'}", "{'id':3,'landing_type':'endcard_direct','endcard_url':'https://ec'}");
        FlowConfig flow = parse(dsl, ad);
        // Index 5 is past the three ads, and index 1 has no playable URL and no landing URL, so
        // "play" and "lp2" fail.
        assertEquals(Arrays.asList(
                "FATAL invalid_material_binding far",
                "FATAL page_material_type_mismatch play",
                "FATAL missing_landing_page_url lp2"), codes(new DslValidator().validateWithMaterials(flow, ad)));
        // "lp" gets the third ad of the response as its material.
        assertSame(ad.getAdResponse().getAdList().get(2), flow.findPage("lp").getMaterial());
        // The unbound aggregate page falls back to the ad itself.
        assertSame(ad, flow.findPage("agg").getMaterial());

        // An ad that can't give a landing type nor an aggregate URL.
        AdModel plain = adWith("{'id':1,'multi_ad_config':{'show_time':3}}");
        // Parsed without an ad, so materials come only from validateWithMaterials.
        FlowConfig other = parse("{'entryPageId':'lp','pages':[{'pageId':'lp','type':'landingpage','materialBinding':{'index':0}},"
                + "{'pageId':'agg','type':'agg_endcard','materialBinding':{'index':0}}]}", null);
        // The landing page mismatch is fatal, while the missing aggregate URL is only a warning.
        assertEquals(Arrays.asList(
                "FATAL page_material_type_mismatch lp",
                "WARNING missing_agg_endcard_url agg"), codes(new DslValidator().validateWithMaterials(other, plain)));

        // Without an ad no page gets a material: the resolver check reports each one.
        FlowConfig unbound = parse(dsl, null);
        // One report for each of the six pages, the entry page first.
        List<String> found = codes(new DslValidator().validateWithResolver(unbound, null, null));
        assertEquals(6, found.size());
        assertEquals("FATAL missing_page_material a", found.get(0));
        // Reporting does not bind a material when there is no ad.
        assertNull(unbound.findPage("a").getMaterial());
    }
}
