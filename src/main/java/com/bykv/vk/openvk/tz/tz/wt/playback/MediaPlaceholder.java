/*
 * An empty, final class declaring no fields or methods.
 */
package com.bykv.vk.openvk.tz.tz.wt.playback;

public final class MediaPlaceholder {
}
