/*
 * Produces common request attributes as protobuf bytes, depending on analytics being enabled.
 */
package com.unity3d.ads.core.domain

import com.google.protobuf.ByteString

interface GetUniversalRequestCommonAttributes {
    operator fun invoke(analyticsEnabled: Boolean): ByteString
}
