package com.rallarel.imageLib.Main;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The preview of each effect on one source bitmap, made up front for the effects list.
 */
public class EffectsHelper {

    public final Bitmap[] previews = new Bitmap[EffectApplier.NAMES.length];

    public EffectsHelper(Context context, Bitmap source) {
        EffectApplier applier = new EffectApplier();
        for (int i = 0; i < previews.length; i++)
            previews[i] = applier.apply(context, source, i);
    }

    public void release() {
        for (Bitmap preview : previews)
            if (preview != null && !preview.isRecycled())
                preview.recycle();
    }
}
