/*
 * Paints a button from three image slices per state (normal, rollover, pressed). The left and
 * right slices are drawn at natural size, and the middle slice is stretched to fill the width
 * between them. After the slices, the button's text is laid out with the standard Swing
 * compound-label layout and painted on top through the inherited text painter. The images are
 * loaded once, as class resources located relative to FlashAssistantDialogController.
 */
package com.valsato.beds.gui.customcomponents;

import com.valsato.beds.gui.flashassistant.panel.FlashAssistantDialogController;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.commons.lang3.StringUtils;

/**
 * The class {@code StopButtonUI} contains method for painting a specific button
 * 
 */
public class StopButtonUI extends BasicButtonUI {

  private static final ImageIcon IMAGE_NORMAL_LEFT = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_normal_left-part.png"));
  private static final ImageIcon IMAGE_NORMAL_MIDDLE = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_normal_middle-part.png"));
  private static final ImageIcon IMAGE_NORMAL_RIGHT = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_normal_F6_right-part.png"));

  private static final ImageIcon IMAGE_ENTERED_LEFT = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_entered_left-part.png"));
  private static final ImageIcon IMAGE_ENTERED_MIDDLE = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_entered_middle-part.png"));
  private static final ImageIcon IMAGE_ENTERED_RIGHT = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_entered_F6_right-part.png"));

  private static final ImageIcon IMAGE_PRESSED_LEFT = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_pressed_left-part.png"));
  private static final ImageIcon IMAGE_PRESSED_MIDDLE = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_pressed_middle-part.png"));
  private static final ImageIcon IMAGE_PRESSED_RIGHT = new ImageIcon(
      FlashAssistantDialogController.class.getResource("btn_stop/btn_stop_pressed_F6_right-part.png"));

  @Override
  public void paint(Graphics g, JComponent c) {
    // The default painting runs first and the slices are drawn afterwards, so they cover it. The
    // text is then painted again at the end so it stays visible above the slices.
    super.paint(g, c);
    AbstractButton button = (AbstractButton) c;
    ButtonModel buttonModel = button.getModel();

    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Slice offsets are computed once and reused for all three states. For example, a button width
    // of 120 with a 10-pixel left slice and a 20-pixel right slice gives middleStart 10,
    // middleWidth 90 and rightStart 100.
    int middleStart = IMAGE_NORMAL_LEFT.getIconWidth();
    int middleWidth = button.getWidth() - (IMAGE_ENTERED_LEFT.getIconWidth() + IMAGE_ENTERED_RIGHT.getIconWidth());
    int rightStart = button.getWidth() - IMAGE_ENTERED_RIGHT.getIconWidth();
    // Every slice is drawn from y = 0. The middle slice is scaled to its own height rather than
    // the button's, so it stretches only horizontally.
    int iconHeight = IMAGE_ENTERED_MIDDLE.getIconHeight();

    // Pressed or selected takes precedence over rollover, so a selected button keeps the pressed
    // look even while hovered. Every other state uses the normal slices.
    if (buttonModel.isPressed() || buttonModel.isSelected()) {
      g2d.drawImage(IMAGE_PRESSED_LEFT.getImage(), 0, 0, null);
      g2d.drawImage(IMAGE_PRESSED_MIDDLE.getImage(), middleStart, 0, middleWidth, iconHeight, null);
      g2d.drawImage(IMAGE_PRESSED_RIGHT.getImage(), rightStart, 0, null);
    } else if (buttonModel.isRollover()) {
      g2d.drawImage(IMAGE_ENTERED_LEFT.getImage(), 0, 0, null);
      g2d.drawImage(IMAGE_ENTERED_MIDDLE.getImage(), middleStart, 0, middleWidth, iconHeight, null);
      g2d.drawImage(IMAGE_ENTERED_RIGHT.getImage(), rightStart, 0, null);
    } else {
      g2d.drawImage(IMAGE_NORMAL_LEFT.getImage(), 0, 0, null);
      g2d.drawImage(IMAGE_NORMAL_MIDDLE.getImage(), middleStart, 0, middleWidth, iconHeight, null);
      g2d.drawImage(IMAGE_NORMAL_RIGHT.getImage(), rightStart, 0, null);
    }

    // Null or empty text skips the layout, and only the slices are shown.
    if (StringUtils.isNotEmpty(button.getText())) {
      Rectangle viewRect = new Rectangle();
      Rectangle textRect = new Rectangle();
      Rectangle iconRect = new Rectangle();
      Insets i = button.getInsets();

      // The view area is the button bounds minus its insets, and the text is positioned inside it.
      viewRect.x = i.left;
      viewRect.y = i.top;
      viewRect.width = button.getWidth() - (i.right + viewRect.x);
      viewRect.height = button.getHeight() - (i.bottom + viewRect.y);

      textRect.height = 0;
      textRect.width = 0;
      textRect.y = 0;
      textRect.x = 0;

      iconRect.height = 0;
      iconRect.width = 0;
      iconRect.y = 0;
      iconRect.x = 0;

      FontMetrics fm = button.getFontMetrics(button.getFont());
      // layoutCompoundLabel writes the computed icon and text positions into iconRect and
      // textRect. It returns the text, shortened if it does not fit the view width.
      String text = SwingUtilities.layoutCompoundLabel(button, fm, button.getText(), button.getIcon(),
                                                       button.getVerticalAlignment(), button.getHorizontalAlignment(),
                                                       button.getVerticalTextPosition(),
                                                       button.getHorizontalTextPosition(), viewRect, iconRect, textRect,
                                                       button.getIconTextGap());
      // Painting at the laid-out textRect honours the alignment, text position and icon gap set on
      // the button.
      super.paintText(g, c, textRect, text);
    }
  }
}
