package com.bytedance.adsdk.anim.model;

import android.graphics.PointF;

import java.util.List;

/** The outline of a shape: its vertices in order, and whether the last joins the first. */
public class ShapeData {
    public final List<PointF> vertices;
    public final boolean closed;

    public ShapeData(List<PointF> vertices, boolean closed) {
        this.vertices = vertices;
        this.closed = closed;
    }
}
