// Stand-in for Minecraft's Font: 6 units a character; a drawn string is kept as a line of text
// with where it lands and its scale.
package net.minecraft.client.gui;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode mode, int backgroundColor, int packedLight) {
        Vector3f at = pose.transformPosition(x, y, 0, new Vector3f());
        ((MultiBufferSource.BufferSource) bufferSource).drawn.add(String.format(Locale.ROOT,
                "text \"%s\" at %.1f,%.1f scale %.2f color %06x%s", text, at.x, at.y, pose.m00(), color & 0xFFFFFF, dropShadow ? " shadow" : ""));
        return (int) x + width(text);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
