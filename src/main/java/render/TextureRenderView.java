package render;

import android.content.Context;
import android.view.TextureView;

/** A video render view that draws into a texture (the video layout renders into a surface view instead). */
public class TextureRenderView extends TextureView {
    public TextureRenderView(Context context) {
        super(context);
    }
}
