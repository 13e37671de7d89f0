/*
 * Assembles a LinkRuntime from a LinkRequest. It fills in a performance tracker and a diagnostics
 * collector when the request has none, stamps the show start, binds the material, then builds or
 * validates the flow config and records preflight timing on the tracker. A preflight check gates
 * the rest. On failure it may log a "fatal_preflight" event, dispatches FATAL_PREFLIGHT to the ad
 * view and returns null. Otherwise it creates or reuses a PageController, gives it the tracker and
 * callback, and wraps everything in a LinkRuntime.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.dynamiclink.diagnostics.DiagnosticsCollector;
import com.bytedance.sdk.openadsdk.abx.validation.DslValidator;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorLevel;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfigParser;
import com.bytedance.sdk.openadsdk.dynamiclink.material.DslExtractor;
import com.bytedance.sdk.openadsdk.flow.material.MaterialBinder;
import com.bytedance.sdk.openadsdk.dynamic.link.AdRequestParams;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.dynamiclink.resolver.LinkResolver;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.List;

import org.json.JSONObject;

public final class LinkRuntimeFactory {
	/**
	 * Returns null both for a null request and for a failed preflight check, so callers must
	 * handle null.
	 */
	public LinkRuntime create(LinkRequest request) {
		if (request == null) {
			return null;
		}
		AdView adView = request.getAdView();
		FlowConfig flowConfig = request.getFlowConfig();
		AdModel material = request.getMaterial();
		LinkResolver resolver = request.getResolver();
		PagePerformanceTracker tracker = request.getTracker();
		if (tracker == null) {
			tracker = new PagePerformanceTracker();
		}
		// Stamped before the flow is prepared, so the show start also covers DSL extraction,
		// parsing and validation time.
		tracker.setShowStart(System.currentTimeMillis());
		MaterialBinder.prepare(material);
		flowConfig = prepareFlow(flowConfig, material, resolver, tracker);
		PageController pageController = request.getPageController();
		DiagnosticsCollector diagnostics = request.getDiagnostics();
		if (diagnostics == null) {
			diagnostics = new DiagnosticsCollector(adView);
		}
		if (!new PreflightChecker().check(request.getPreflightConfig(), flowConfig)) {
			// Reporting is opt-in per flow, and a null material is logged with an empty ad id.
			if (flowConfig != null && flowConfig.shouldReport()) {
				LinkEventLogger.logFailure(material, material == null ? "" : material.getAdId(), tracker, "fatal_preflight");
			}
			new LinkStatusNotifier(adView).dispatch(AdRequestParams.FATAL_PREFLIGHT, flowConfig);
			return null;
		}
		// A supplied controller keeps its own config, diagnostics and resolver; only its tracker
		// is replaced, so this run's timings land in this run's tracker.
		if (pageController == null) {
			pageController = new PageController(flowConfig, diagnostics, adView, resolver, request.getEnvironment(), tracker);
		} else {
			pageController.setPerformanceTracker(tracker);
		}
		pageController.setCallback(request.getCallback());
		return new LinkRuntime(adView, flowConfig, pageController, new LinkStatusNotifier(adView), diagnostics, tracker);
	}

	private FlowConfig prepareFlow(FlowConfig flowConfig, AdModel material, LinkResolver resolver, PagePerformanceTracker tracker) {
		// elapsedRealtimeNanos is monotonic, so wall-clock changes cannot skew the measured
		// duration; the max with 0 keeps it non-negative.
		long startNanos = SystemClock.elapsedRealtimeNanos();
		FlowConfig preparedFlow = buildFlow(flowConfig, material, resolver);
		if (tracker != null) {
			// Rounding up works like this: 1,500,000 ns gives (1,500,000 + 999,999) / 1,000,000 =
			// 2 ms, 300 ns gives 1 ms, and exactly 0 ns stays 0.
			long elapsedNanos = Math.max(SystemClock.elapsedRealtimeNanos() - startNanos, 0L);
			// Any non-zero duration is rounded up to at least one millisecond.
			tracker.setPreflight(createPreflightInfo(preparedFlow, material, elapsedNanos != 0 ? Math.max((elapsedNanos + 999999) / 1000000, 1L) : 0L));
		}
		return preparedFlow;
	}

	/**
	 * Never returns null. A supplied flow is reused, and a missing material, a missing DSL or a
	 * thrown parse or validation error each yield a fresh flow carrying one FATAL error.
	 */
	private FlowConfig buildFlow(FlowConfig flowConfig, AdModel material, LinkResolver resolver) {
		// The caller's flow object is changed in place: its material is replaced and it is
		// validated against the resolver; no DSL is extracted on this path.
		if (flowConfig != null) {
			flowConfig.setMaterial(material);
			new DslValidator().validateWithResolver(flowConfig, material, resolver);
			return flowConfig;
		}
		FlowConfig emptyFlow = new FlowConfig();
		emptyFlow.setMaterial(material);
		if (material == null) {
			emptyFlow.addError(new ErrorInfo(ErrorLevel.FATAL, "missing_material", "Dynamic Link Runtime requires Material input.", null, null));
			return emptyFlow;
		}
		JSONObject dsl = new DslExtractor().extract(material);
		if (dsl == null) {
			emptyFlow.addError(new ErrorInfo(ErrorLevel.FATAL, "missing_dynamic_link_dsl", "Dynamic Link DSL is missing from Material.", null, null));
			return emptyFlow;
		}
		// Catching Throwable turns any failure in parsing, binding or validation, including
		// runtime errors, into a dsl_parse_failure flow instead of letting it escape create(). The
		// raw DSL is attached to the error for diagnosis.
		try {
			FlowConfig parsedFlow = new FlowConfigParser().parseFlow(dsl, material);
			parsedFlow.setMaterial(material);
			new DslValidator().validateWithResolver(parsedFlow, material, resolver);
			return parsedFlow;
		} catch (Throwable th) {
			ErrorReporter.report(th, "", "", "", 112, "");
			FlowConfig failedFlow = new FlowConfig();
			failedFlow.setMaterial(material);
			failedFlow.addError(new ErrorInfo(ErrorLevel.FATAL, "dsl_parse_failure", "Dynamic Link DSL parse failed.", null, dsl));
			return failedFlow;
		}
	}

	/**
	 * The page count is 0 when there is no flow, and the error summary receives null in that case.
	 */
	private PagePerformanceTracker.PreflightInfo createPreflightInfo(FlowConfig flowConfig, AdModel material, long preflightMs) {
		return new PagePerformanceTracker.PreflightInfo(resolveDsl(flowConfig, material), ErrorSummary.of(flowConfig == null ? null : flowConfig.getErrors()), preflightMs, flowConfig == null ? 0 : flowConfig.getPages().size(), countLinkedMaterials(material));
	}

	/**
	 * Prefers the DSL extracted from the material, falls back to the flow's DSL, then to an empty
	 * object, so the preflight info never holds a null DSL. Extraction runs a second time here,
	 * independently of buildFlow.
	 */
	private JSONObject resolveDsl(FlowConfig flowConfig, AdModel material) {
		JSONObject dsl = new DslExtractor().extract(material);
		if (dsl == null) {
			dsl = flowConfig == null ? null : flowConfig.getDsl();
		}
		return dsl == null ? new JSONObject() : dsl;
	}

	/**
	 * Yields 0 for a null material and for a null list from the binder.
	 */
	private int countLinkedMaterials(AdModel material) {
		if (material == null) {
			return 0;
		}
		List<AdModel> linkedMaterials = new MaterialBinder().listMaterials(material);
		return linkedMaterials == null ? 0 : linkedMaterials.size();
	}
}
