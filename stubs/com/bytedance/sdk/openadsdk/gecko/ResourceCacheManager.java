// Stand-in for the offline-package ("gecko") loader, which is not rebuilt here: a channel's package
// is a local folder, <root>/<channel>/<host>/<path> (root from the system property ad.gecko.dir,
// else <tmp>/gecko). A resource the folder holds is served from it; else the page loads it from its URL.
package com.bytedance.sdk.openadsdk.gecko;

import android.webkit.WebResourceResponse;

import com.bykv.vk.openvk.preload.falconx.loader.ILoader;
import com.bykv.vk.openvk.preload.geckox.model.WebResourceResponseModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;

public final class ResourceCacheManager {
    private static final ResourceCacheManager INSTANCE = new ResourceCacheManager();

    private static final class FolderLoader implements ILoader {
        final File root = new File(System.getProperty("ad.gecko.dir", new File(System.getProperty("java.io.tmpdir"), "gecko").getPath()));
    }

    private ResourceCacheManager() {
    }

    public static ResourceCacheManager getInstance() {
        return INSTANCE;
    }

    public ILoader createLoader() {
        return new FolderLoader();
    }

    /** The number of files in the channel's package; 0 when it has none. */
    public int getResourceCount(ILoader loader, String channel) {
        return count(folder(loader, channel));
    }

    private static int count(File file) {
        File[] files = file == null ? null : file.listFiles();
        if (files == null) {
            return file != null && file.isFile() ? 1 : 0;
        }
        int total = 0;
        for (File child : files) {
            total += count(child);
        }
        return total;
    }

    /** The resource from the channel's package, or a code saying why there is none. */
    public WebResourceResponseModel loadResource(ILoader loader, String channel, String url) {
        File folder = folder(loader, channel);
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return new WebResourceResponseModel(null, 1);
        }
        String path = uri.getPath() == null || uri.getPath().isEmpty() || uri.getPath().endsWith("/") ? uri.getPath() + "index.html" : uri.getPath();
        File file = folder == null || uri.getHost() == null ? null : new File(new File(folder, uri.getHost()), path);
        if (file == null || !file.isFile()) {
            return new WebResourceResponseModel(null, 1);
        }
        try {
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            return new WebResourceResponseModel(new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new FileInputStream(file)), 0);
        } catch (IOException e) {
            return new WebResourceResponseModel(null, 2);
        }
    }

    /** Holds no open file: each response owns its stream. */
    public void releaseLoader(ILoader loader) {
    }

    private static File folder(ILoader loader, String channel) {
        return loader instanceof FolderLoader && channel != null ? new File(((FolderLoader) loader).root, channel) : null;
    }
}
