// Stand-in for the offline-package ("gecko") library's loader handle, which is not rebuilt here:
// the package folder ResourceCacheManager reads from.
package com.bykv.vk.openvk.preload.falconx.loader;

public interface ILoader {
}
