/*
 * Draws an image button with a text caption centred near its bottom edge, where the caption is
 * looked up in resource bundles by key. setText fetches both the English text and the
 * default-locale text for that key. When painting, getLabelText measures the localized text
 * against the button width and falls back to the English text if it is wider. The font stays one
 * fixed face because setFont ignores its argument.
 */
package com.valsato.beds.gui.customcomponents;

import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.custom.ImageButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom implementation of ImageButton
 */
public class LabeledImageButton extends ImageButton {

  /** Serialization unique identification number */
  private static final long serialVersionUID = 7851450612889116348L;

  /**
   * This English bundle supplies the fallback caption used when the localized caption does not
   * fit.
   */
  private static final Utf8ResourceBundleFormatted BUNDLE_DEFAULT = ResourceBundleFactory.newResourceBundle(
      "com.valsato.dart2.plugin.ui.Messages_Bundle", Locale.ENGLISH);
  private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

  private static final Font TEXT_FONT_DEFAULT = new Font("BoschSansGlobal-Regular", Font.PLAIN, 11);

  private String text;

  private String textDefault;

  private Locale currentLocal;

  /**
   * Constructor of LabeledImageButton with parameters
   */
  public LabeledImageButton(String generatereportimage, String key) {
    super(generatereportimage);
    setFont(TEXT_FONT_DEFAULT);
    setText(key);
  }

  /**
   * Constructor of LabeledImageButton
   */
  public LabeledImageButton() {
    setFont(TEXT_FONT_DEFAULT);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void paint(Graphics g) {
    super.paint(g);

    String labelText = getLabelText();
    if (labelText != null) {
      currentLocal = I18NUtil.getLocale();
      // Text anti-aliasing is switched on unless the current locale is the Chinese or Japanese
      // constant; for those two locales the existing hint is left unchanged.
      if (currentLocal != Locale.CHINESE && currentLocal != Locale.JAPANESE) {
        if (g instanceof Graphics2D) {
          Graphics2D g2d = ((Graphics2D) g);
          g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
      }

      FontMetrics metrics = g.getFontMetrics(getFont());
      // The caption is centred horizontally, with its baseline 10 pixels above the bottom edge.
      // For a 100x40 button and a 60-pixel caption, x = 20 and y = 30. A caption wider than the
      // button gives a negative x.
      int x = (getWidth() - metrics.stringWidth(labelText)) / 2;
      int y = getHeight() - 10;
      g.setFont(getFont());
      g.setColor(getTextColor());
      g.drawString(labelText, x, y);
    }
  }

  /**
   * Sets the button text
   */
  @Override
  public void setText(String key) {
    // A blank or null key leaves both texts unchanged, so the button keeps its previous caption,
    // or no caption on a fresh button.
    if (!StringUtils.isBlank(key)) {
      textDefault = BUNDLE_DEFAULT.getString(key);
      text = BUNDLE.getString(key);
    }
  }

  /**
   * Checks if the text is too long
   */
  private boolean isTextTooLong(String txt) {
    // getGraphics returns null before the button is displayable, so the text counts as fitting and
    // the localized text is used.
    Graphics g = getGraphics();
    if (g != null && txt != null) {
      FontMetrics metrics = g.getFontMetrics(getFont());
      if (getWidth() - metrics.stringWidth(txt) < 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the label text, falling back to the English text if the localized one does not fit
   */
  public String getLabelText() {
    return isTextTooLong(text) ? textDefault : text;
  }

  /**
   * Gets text color
   * @return color of text
   */
  private Color getTextColor() {
    return isEnabled() ? Color.DARK_GRAY : Color.GRAY;
  }

  /** {@inheritDoc} */
  @Override
  public void setFont(Font font) {
    super.setFont(TEXT_FONT_DEFAULT); // Overridden method. Needed to prevent font changing
  }
}
