/*
 * Acts as the splash screen's layer container: one ConstraintLayout that is both the root view and
 * every layer.
 */
package com.valdevia.component.manager.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.LayerView;

public class SplashLayerManager extends ConstraintLayout implements LayerView {

    public SplashLayerManager(@NonNull Context context) {
        super(context);
        initLayer(context);
    }

    public SplashLayerManager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayer(context);
    }

    public SplashLayerManager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer(context);
    }

    public final void initLayer(Context context) {
    }

    /**
     * The index is ignored, so a request for layer 0 or any other number returns this same view.
     */
    @Override
    public ViewGroup getLayer(int layer) {
        return this;
    }

    @Override
    public ViewGroup getView() {
        return this;
    }
}
