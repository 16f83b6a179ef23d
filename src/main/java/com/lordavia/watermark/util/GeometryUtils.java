/*
 * Plane geometry on PointF values: the distance between two points and from a point to a line.
 */
package com.lordavia.watermark.util;

import android.graphics.PointF;

public class GeometryUtils {
    /**
     * 获取两点之间的距离
     */
    public static final double distance(final PointF anchor, final PointF endPoint) {
        return Math.sqrt(Math.pow(endPoint.x - anchor.x, 2) + Math.pow(endPoint.y - anchor.y, 2));
    }

    /**
     * 点到直线的距离
     */
    public static final double pointToLineDistance(PointF lineStart, PointF lineEnd, PointF point) {
        double normalLength = Math.sqrt((lineEnd.x - lineStart.x) * (lineEnd.x - lineStart.x) + (lineEnd.y - lineStart.y) * (lineEnd.y - lineStart.y));
        // Cross product magnitude over the line length, measured to the infinite line: start
        // (0,0), end (4,0), point (1,3) gives |0 - 12| / 4 = 3.
        return Math.abs((point.x - lineStart.x) * (lineEnd.y - lineStart.y) - (point.y - lineStart.y) * (lineEnd.x - lineStart.x)) / normalLength;
    }
}
