/*
 * Checks how FlowConfigParser turns a link DSL JSON object and an optional ad into a FlowConfig:
 * which pages stay, the order the goto chain visits them in, which page is the entry, and what
 * rules come out. The helpers build inputs from single-quoted JSON literals. Materials become ads
 * in one AdResponse, and a page-finish event is written with one goto action to a named page. Each
 * test makes a fresh parser, so no state carries between parses, and several pass a null ad for
 * flows that bind no material.
 */
package com.bytedance.sdk.openadsdk.flow.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowConfigParserTest {

    /**
     * Relies on org.json accepting single-quoted strings, which keeps the nested DSL literals
     * readable inside Java strings.
     */
    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** The ad at index 0 of a response whose ads are made from the given JSON objects. */
    static AdModel adWith(String... materials) throws Exception {
        // The tests treat materialBinding index N as the Nth string given here, counting from 0,
        // so 'index':1 means the second material.
        List<AdModel> ads = new ArrayList<>();
        for (String material : materials) {
            ads.add(new AdModel(json(material)));
        }
        return new AdResponse(ads).getAdList().get(0);
    }

    static String finishGoto(String target) {
        // Written with a separate protocol and name, which the parser is expected to merge into a
        // dotted type such as page.finish, as the first test asserts.
        return "{'on':{'protocol':'page','name':'finish'},'actions':[{'protocol':'page','name':'goto','args':{'id':'" + target + "'}}]}";
    }

    /**
     * Order matters: the list follows getPages, which the tests use as the order the goto chain
     * visits pages in.
     */
    static List<String> ids(FlowConfig flow) {
        List<String> ids = new ArrayList<>();
        for (PageConfig page : flow.getPages()) {
            ids.add(page.getId());
        }
        return ids;
    }

    @Test
    public void parseFlowDropsPagesTheAdCannotShowAndRedirectsTheirGotos() throws Exception {
        // This flow sits under a dynamic_link_dsl key, while the other tests give pages at the top
        // level. Here video's finish goes to ec and its click also goes to ec through the dotted
        // type form. ec is bound to material 1 and finishes to lp, bound to material 0.
        JSONObject dsl = json("{'dynamic_link_dsl':{'flowId':'f1','entryPageId':'video','topBar':{'initialHidden':true},"
                + "'pages':[{'pageId':'video','type':'ad','events':[" + finishGoto("ec") + ","
                + "{'on':{'protocol':'page','name':'click'},'actions':[{'type':'page.goto','args':{'id':'ec'}}]}]},"
                + "{'pageId':'ec','type':'endcard','materialBinding':{'index':1},'events':[" + finishGoto("lp") + "]},"
                + "{'pageId':'lp','type':'landingPage','materialBinding':{'index':0}}]}}");
        // The end card's material has a show time of 0, so this ad can't show it.
        AdModel ad = adWith("{'id':7}", "{'id':8,'multi_ad_config':{'show_time':0}}");

        FlowConfig flow = new FlowConfigParser().parseFlow(dsl, ad);

        // With ec dropped, the chain video, ec, lp shortens to video, lp.
        assertEquals(Arrays.asList("video", "lp"), ids(flow));
        assertEquals("video", flow.getEntryPageId());
        // The DSL says landingPage, so types are expected to be lowercased.
        assertEquals("landingpage", flow.findPage("lp").getType());
        // Compared as serialized text, since JSONObject has no value equality; the kept DSL is the
        // inner object, not the wrapper.
        assertEquals(dsl.getJSONObject("dynamic_link_dsl").toString(), flow.getDsl().toString());
        // The finish goto is redirected to the page that now follows; the other goto closes.
        RuleConfig finish = flow.getRules().get(0);
        assertEquals("page.finish", finish.getEvent().getString("name"));
        // The parser stamps the owning page id onto each page event.
        assertEquals("video", finish.getEvent().getString("pageId"));
        assertEquals("lp", finish.getActions().get(0).getJson().getString("id"));
        assertEquals("page.close", flow.getRules().get(1).getActions().get(0).getType());
        // Only video's two events remain: ec's finish rule goes with its page, and lp has none.
        assertEquals(2, flow.getRules().size());

        // With a show time the same ad can show the end card: nothing is dropped or redirected.
        AdModel showing = adWith("{'id':7}", "{'id':8,'multi_ad_config':{'show_time':5}}");
        FlowConfig kept = new FlowConfigParser().parseFlow(dsl, showing);
        assertEquals(Arrays.asList("video", "ec", "lp"), ids(kept));
        // Rule 0 is still video's finish goto, now left pointing at ec.
        assertEquals("ec", kept.getRules().get(0).getActions().get(0).getJson().getString("id"));
    }

    @Test
    public void endcardAndAggEndcardAreDroppedForEachReason() throws Exception {
        // Each material alone keeps the end card from showing: no multi_ad_config at all, the
        // idle-ask popup flag, or a one_to_n landing type. The last two fail even with a positive
        // show_time.
        String[] unshowable = {
                "{'id':8}", // no multi-ad scene
                "{'id':8,'user_idle_ask_popup':true,'multi_ad_config':{'show_time':5}}",
                "{'id':8,'landing_type':'one_to_n','multi_ad_config':{'show_time':5}}"};
        for (String material : unshowable) {
            FlowConfig flow = new FlowConfigParser().parseFlow(json("{'pages':[{'pageId':'a','type':'ad','events':[" + finishGoto("ec")
                    + "]},{'pageId':'ec','type':'endcard','materialBinding':{'index':1}}]}"), adWith("{'id':7}", material));
            // The material string is the assertion message, so a failure names the case that
            // broke.
            assertEquals(material, Arrays.asList("a"), ids(flow));
            // Nothing follows the dropped end card: its goto becomes page.close.
            assertEquals("page.close", flow.getRules().get(0).getActions().get(0).getType());
        }
        // An agg_endcard page has no materialBinding; whether it stays depends only on the first
        // ad having an agg_endcard_url.
        String agg = "{'pages':[{'pageId':'a','type':'ad'},{'pageId':'agg','type':'agg_endcard'}]}";
        assertEquals(Arrays.asList("a"), ids(new FlowConfigParser().parseFlow(json(agg), adWith("{'id':7}"))));
        assertEquals(Arrays.asList("a", "agg"), ids(new FlowConfigParser().parseFlow(json(agg),
                adWith("{'id':7,'multi_ad_config':{'agg_endcard_url':'https://agg'}}"))));
    }

    @Test
    public void chainFollowsFinishGotosAndEndsAtCloseOrAggEndcard() throws Exception {
        String close = "{'on':{'protocol':'page','name':'finish'},'actions':[{'type':'page.close'}]}";
        // The gotos run a to c to b, and b points back at a; d has no incoming goto and can only
        // be reached as the next unvisited page. A null ad works because no page binds a material.
        FlowConfig flow = new FlowConfigParser().parseFlow(json("{'entryPageId':'missing','pages':["
                + "{'pageId':'a','type':'ad','events':[" + finishGoto("c") + "]},"
                + "{'pageId':'b','type':'ad','events':[" + finishGoto("a") + "]},"
                + "{'pageId':'c','type':'ad','events':[" + finishGoto("b") + "]},"
                + "{'pageId':'d','type':'ad'}]}"), null);
        // An unknown entry falls back to the first page; b's goto back to the visited a gives the next unvisited page.
        assertEquals(Arrays.asList("a", "c", "b", "d"), ids(flow));
        // The unknown entry id is replaced by the page actually used.
        assertEquals("a", flow.getEntryPageId());

        FlowConfig closed = new FlowConfigParser().parseFlow(json("{'pages':[{'pageId':'a','type':'ad','events':[" + close
                + "]},{'pageId':'b','type':'ad'}]}"), null);
        // A finish that closes ends the chain, so b, though listed, is dropped.
        assertEquals(Arrays.asList("a"), ids(closed));
        FlowConfig agg = new FlowConfigParser().parseFlow(json("{'pages':[{'pageId':'g','type':'agg_endcard','events':["
                + finishGoto("b") + "]},{'pageId':'b','type':'ad'}]}"), null);
        // An agg_endcard page ends the chain even when its finish names another page.
        assertEquals(Arrays.asList("g"), ids(agg));
        // Without a goto the next page in list order follows.
        assertEquals(Arrays.asList("a", "b"), ids(new FlowConfigParser().parseFlow(
                json("{'pages':[{'pageId':'a','type':'ad'},{'pageId':'b','type':'ad'}]}"), null)));
    }

    @Test
    public void rulesAreCollectedInOrderAndNormalised() throws Exception {
        // One rule per source: top-level rules, then top-level events whose trigger sits under
        // 'event' rather than 'on', then top-bar events, then page events. They are expected back
        // in that order, four in all.
        FlowConfig flow = new FlowConfigParser().parseFlow(json("{'rules':[{'on':{'name':'r'},'actions':[{'type':'topbar.next_ad','args':{'value':'show'}}]}],"
                + "'events':[{'event':{'type':'e'},'actions':[{'protocol':'report','name':'send','params':{'k':1}}, 3]}],"
                + "'topBar':{'events':[{'on':{'name':'t','pageId':'own'},'actions':[]}]},"
                + "'pages':[{'pageId':'p','type':'ad','events':[{'on':{'protocol':'page','type':'visible'},'actions':[{'name':'custom'}]}]}]}"), null);
        List<RuleConfig> rules = flow.getRules();
        assertEquals(4, rules.size());
        // The 'value':'show' argument of topbar.next_ad is expected to become a boolean show flag
        // in the action JSON.
        assertEquals(true, rules.get(0).getActions().get(0).getJson().getBoolean("show"));
        ActionConfig report = rules.get(1).getActions().get(0);
        // Protocol and name merge into report.send, and params become the action JSON.
        assertEquals("report.send", report.getType());
        assertEquals(1, report.getJson().getInt("k"));
        // The bare number 3 still counts as an action, giving two.
        assertEquals(2, rules.get(1).getActions().size());
        // Global and top bar events keep their own page id; page events get theirs.
        assertFalse(rules.get(1).getEvent().has("pageId"));
        assertEquals("own", rules.get(2).getEvent().getString("pageId"));
        // 'type':'visible' is accepted where other events give 'name', and the page protocol is
        // prefixed.
        assertEquals("page.visible", rules.get(3).getEvent().getString("name"));
        assertEquals("p", rules.get(3).getEvent().getString("pageId"));
        // An action with a name and no protocol keeps the bare name as its type.
        assertEquals("custom", rules.get(3).getActions().get(0).getType());
        // With no entryPageId, the first kept page becomes the entry.
        assertTrue(flow.getPages().size() == 1 && "p".equals(flow.getEntryPageId()));
    }
}
