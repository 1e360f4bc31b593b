/*
 * Builds the HTML text and the matching style sheet for the warranty information dialog.
 * createDialogContent turns a map of property texts into one paragraph, an introduction and a
 * three-item list for non-commercial use, then the same for commercial use. getStyleSheet supplies
 * rules for exactly the selectors that markup uses (p.first, p, ul, li). The two results fit
 * WarrantyInfoPanel.setDialogContent, which needs a non-blank HTML string and a non-null
 * StyleSheet.
 */
package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.ebike.gui.EBikeApplicationPanel;

import java.util.Map;

import javax.swing.text.html.StyleSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WarrantyInfoWindowBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(WarrantyInfoWindowBuilder.class);

    /**
     * Create warranty info window text. The method expects a map from the keys
     * used in the property file to their texts. It takes the texts and creates
     * HTML content for the window; with fewer than ten entries a placeholder
     * text is returned.
     */
    public String createDialogContent(Map<String, String> texts) {
        LOGGER.debug("Create warranty info dialog content using: '{}'", texts);

        // Only the number of keys is checked, not their names: null or a map of nine entries
        // yields the placeholder, while ten entries of any names take the HTML branch.
        if (texts == null || texts.keySet().size() < 10) {
            LOGGER.warn("Texts missing, displaying dummy on click 'Garantiefall Informationen'");
            return "<HTML><BODY><P class=\"first\">" + "Sorry, warranty informations are not available." + "</P></BODY></HTML>";
        } else {
            // The opening paragraph carries class "first" so the p.first rule in getStyleSheet can
            // give it no top margin, while later paragraphs and list items get the 10px top margin
            // from the p and li rules.
            return "<HTML><BODY><P class=\"first\">" + texts.get("warranty-text.main")
                    + "</P><P>" + texts.get("warranty-text.non-commercial-introduction") + "</P>"
                    + "<UL>"
                    + "<LI>" + texts.get("warranty-text.bullets.commercial.false.date-of-purchase") + "</LI>"
                    + "<LI>" + texts.get("warranty-text.bullets.commercial.false.date-of-production") + "</LI>"
                    + "<LI>" + texts.get("warranty-text.bullets.commercial.false.charge-cycles") + "</LI>"
                    + "</UL>"
                    + "<P>" + texts.get("warranty-text.commercial-introduction") + "</P>"
                    + "<UL>"
                    + "<LI>" + texts.get("warranty-text.bullets.commercial.true.date-of-purchase") + "</LI>"
                    + "<LI>" + texts.get("warranty-text.bullets.commercial.true.date-of-production") + "</LI>"
                    + "<LI>" + texts.get("warranty-text.bullets.commercial.true.charge-cycles") + "</LI>"
                    + "</UL>"
                    + "</BODY></HTML>";
        }
    }

    /**
     * Create style sheet for the warranty info window text.
     */
    public StyleSheet getStyleSheet() {
        // A new sheet is built on each call, so rules added here stay out of any other sheet.
        StyleSheet styleSheet = new StyleSheet();

        // The font family is taken from DEFAULT_FONT, the font WarrantyInfoPanel also uses for its
        // caption.
        styleSheet.addRule("html {"
                + "font-family: \"" + EBikeApplicationPanel.DEFAULT_FONT.getFontName() + "\";"
                + "font-weight: normal;"
                + "font-size: 11px;");
        styleSheet.addRule("ul {"
                + "list-style-type: disc;"
                + "list-style-position: inside;"
                + "margin-left: 10px;"
                + "padding-left: 10px;"
                + "}");
        styleSheet.addRule("p.first {"
                + "margin: 0px 0px 0px 0px;"
                + "}");
        styleSheet.addRule("p {"
                + "margin: 10px 0px 0px 0px;"
                + "}");
        styleSheet.addRule("li {margin-top: 10px;}");

        return styleSheet;
    }
}
