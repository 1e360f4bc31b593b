/*
 * Paints a Swing border made of a fading inner shadow, then fills the area outside a rounded
 * rectangle with the parent's background so the component appears to have rounded corners. The
 * constructor clamps its arguments: a width or radius of zero or less becomes 0, and a null colour
 * becomes grey (100, 100, 100).
 */
package com.valsato.beds.gui.customcomponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

public class RoundedBorderWithInnerShadow extends AbstractBorder {

  private final float shadowWidth;
  private final int edgesRad;
  private final Color startShadowColor;

  /**
   * Constructor with all params
   */
  public RoundedBorderWithInnerShadow(float shadowWidth, int radiusEdges, Color shadowColor) {
    if (shadowWidth > 0) {
      this.shadowWidth = shadowWidth;
    } else {
      this.shadowWidth = 0f;
    }

    if (radiusEdges > 0) {
      this.edgesRad = radiusEdges;
    } else {
      this.edgesRad = 0;
    }

    if (shadowColor != null) {
      this.startShadowColor = shadowColor;
    } else {
      this.startShadowColor = new Color(100, 100, 100);
    }
  }

  /**
   * Default constructor
   */
  public RoundedBorderWithInnerShadow() {
    this.shadowWidth = 5f;
    this.edgesRad = 10;
    this.startShadowColor = new Color(100, 100, 100);
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    super.paintBorder(c, g, x, y, width, height);
    Graphics2D g2d = (Graphics2D) g;

    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    if (shadowWidth > 0) {
      g2d.setStroke(new BasicStroke(1f));

      int alpha = 0; // прозрачность текущей линии
      int alphaDistance = 255 / (int) shadowWidth; // шаг прозрачности между линиями

      // Draws one 1-pixel outline for each pixel of shadow width, each inset by i and more
      // transparent than the last. With width 5 the step is 51, so alpha runs 204, 153, 102, 51,
      // 0.
      for (int i = 0; i < shadowWidth; i++) {
        alpha = 255 - (i + 1) * alphaDistance;
        g2d.setColor(new Color(startShadowColor.getRed(), startShadowColor.getGreen(), startShadowColor.getBlue(),
            alpha));

        // The corner arc shrinks by 2 with each inset ring, and once it reaches zero a plain
        // rectangle is drawn instead. With radius 10 this happens from i = 5.
        if (edgesRad - 2 * i <= 0) {
          g2d.drawRect(x + i, y + i, width - 1, height - 1);
        } else {
          g2d.drawRoundRect(x + i, y + i, width - 1, height - 1, edgesRad - i * 2, edgesRad - i * 2);
        }
      }
    }

    Shape myShapeInner = new RoundRectangle2D.Double(0, 0, width - 2, height - 2, edgesRad, edgesRad);
    Shape myShapeOuter = new Rectangle2D.Double(0, 0, width, height);

    Stroke myStroke = new BasicStroke(1);
    g2d.setStroke(myStroke);

    // This area covers the corners between the bounding rectangle and the rounded shape. Filling
    // it with the parent's background hides whatever the component drew there.
    Area myArea = new Area(myShapeOuter);
    myArea.subtract(new Area(myShapeInner));

    g2d.setColor(c.getParent().getBackground());

    g2d.fill(myArea);
  }
}
