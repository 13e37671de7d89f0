/*
 * Contract for one source of capabilities: each call returns the capabilities it detects.
 */
package com.unity3d.ads.core.domain.capability

import ad.telemetry.PlatformInfo.AndroidInfo

interface CapabilitiesChecker {
    operator fun invoke(): List<AndroidInfo.Capability>
}
