package com.bytedance.sdk.openadsdk.abx.validation;

import com.bytedance.sdk.openadsdk.dynamiclink.resolver.LinkResolver;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import java.util.ArrayList;
import java.util.List;

/** Checks that every page of a validated flow holds a material, once the material binding has run. */
public class MaterialChecker {

    public List<ErrorInfo> checkWithResolver(FlowConfig flow, LinkResolver resolver) {
        List<ErrorInfo> errors = new ArrayList<>();
        for (PageConfig page : flow.getPages()) {
            // A page whose binding already failed carries its own error; only silent gaps (no ad given) are added here.
            if (page != null && page.getMaterial() == null && !hasError(flow, page.getPageId())) {
                errors.add(new ErrorInfo(ErrorLevel.FATAL, "missing_page_material", "Page has no bound Material object.", page.getPageId(), page.getJson()));
            }
        }
        return errors;
    }

    private boolean hasError(FlowConfig flow, String pageId) {
        List<ErrorInfo> known = flow.getErrors();
        for (int i = 0; known != null && i < known.size(); i++) {
            if (known.get(i).getLevel() == ErrorLevel.FATAL && pageId != null && pageId.equals(known.get(i).getPageId())) {
                return true;
            }
        }
        return false;
    }
}
