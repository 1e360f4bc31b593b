/*
 * Shows a status bar with one coloured message line that belongs to whichever of six tab indices
 * is selected. It also shows a client-id field when remote operation is enabled. Each tab's text
 * and colour are kept in the parallel arrays statText and statColor. showInfo and showError write
 * a tab's slot and update the label only for the selected tab, and selectPanel restores a stored
 * slot. showWarning makes a message blink for a while through a SwingWorker and then restores the
 * label, without touching the arrays.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.rdc.RemotePluginFacade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.StringUtils;

public class EBikeStatus extends TestableJPanel {

	private static final long serialVersionUID = 7378526664437340002L;

	private final transient Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();

	private static final Color FONT_COLOR_ERROR = GuiColors.DARK_RED;
	private static final Color FONT_COLOR_OK = GuiColors.LIGHT_GREEN;
	private static final Color FONT_COLOR_WARNING_BRIGHT = Color.YELLOW;
	private static final Color FONT_COLOR_WARNING_DARK = GuiColors.DARK_GREEN;

	private final JLabel lblStatusInfo;
	private final JPanel pnlStatus;
	private final JLabel lblStatus;
	private final JPanel pnlStatusText;

	/**
	 * Six slots indexed by tab, 0 to 5. A single blank means no message, matching what showError
	 * stores for empty text.
	 */
	private final String[] statText = { " ", " ", " ", " ", " ", " " };
	private final Color[] statColor = { FONT_COLOR_OK, FONT_COLOR_OK, FONT_COLOR_OK, FONT_COLOR_OK, FONT_COLOR_OK, FONT_COLOR_OK };
	/**
	 * Indexes statText and statColor. The two-argument showInfo and showError do not check tab, so
	 * an index outside 0 to 5 throws ArrayIndexOutOfBoundsException, while selectPanel ignores it.
	 */
	private int selectedPanel = 0;

	/**
	 * Holds the current blink task; showWarning starts a new one only after this one is done.
	 */
	private transient SwingWorker<Void, Boolean> textBlinkWorker = null;
	private JLabel lblClientId;
	/**
	 * Static, so the first instance built with remote enabled creates it and registers it as a
	 * listener. All later instances reuse that same field.
	 */
	private static TextFieldClientID txtClientIdValue;

	public EBikeStatus() {
		// Labels use the default font, bold and one point larger.
		final float deltaFontSize = 1;

		float size = EBikeApplicationPanel.DEFAULT_FONT.getSize();
		setLayout(new BorderLayout(5, 5));

		pnlStatus = new JPanel();
		pnlStatus.setName("pnlState");
		pnlStatus.setBackground(GuiColors.BLUE);
		pnlStatus.setBorder(new LineBorder(Color.BLACK));
		add(pnlStatus, BorderLayout.CENTER);

		GridBagLayout gbl_panel_Status = new GridBagLayout();
		gbl_panel_Status.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panel_Status.rowHeights = new int[] { 39, 0 };
		// Column 1, the status text, takes all extra width; columns 2 and 3 are kept for the
		// client-id label and value.
		gbl_panel_Status.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_Status.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		pnlStatus.setLayout(gbl_panel_Status);

		lblStatus = new JLabel(bundle.getString("EbikeStatus.STATUS"));
		lblStatus.setName("lblStatus");
		lblStatus.setForeground(Color.WHITE);
		lblStatus.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, size + deltaFontSize));
		GridBagConstraints gbc_lblStatus = new GridBagConstraints();
		gbc_lblStatus.anchor = GridBagConstraints.EAST;
		gbc_lblStatus.fill = GridBagConstraints.VERTICAL;
		gbc_lblStatus.insets = new Insets(0, 10, 0, 5);
		gbc_lblStatus.gridx = 0;
		gbc_lblStatus.gridy = 0;
		pnlStatus.add(lblStatus, gbc_lblStatus);

		pnlStatusText = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlStatusText.setName("pnlStatusText");
		pnlStatusText.setBackground(GuiColors.BLUE);
		pnlStatusText.setBorder(new LineBorder(Color.WHITE, 1, true));
		GridBagConstraints gbc_panel_StatusText = new GridBagConstraints();
		gbc_panel_StatusText.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel_StatusText.insets = new Insets(0, 0, 0, 5);
		gbc_panel_StatusText.gridx = 1;
		gbc_panel_StatusText.gridy = 0;
		pnlStatus.add(pnlStatusText, gbc_panel_StatusText);

		lblStatusInfo = new JLabel(" ");
		lblStatusInfo.setName("lblStatusInfo");
		lblStatusInfo.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, size + deltaFontSize));
		lblStatusInfo.setForeground(FONT_COLOR_ERROR);
		pnlStatusText.add(lblStatusInfo);

		// When remote is disabled, lblClientId stays null and no client-id widgets are built.
		if (RemotePluginFacade.getInstance().isRemoteEnabled()) {
			lblClientId = new JLabel();
			lblClientId.setName("lblClientId");
			lblClientId.setForeground(Color.WHITE);
			lblClientId.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, size + deltaFontSize));
			lblClientId.setText(bundle.getString("EbikeStatus.ClientId"));

			if (txtClientIdValue == null) {
				txtClientIdValue = new TextFieldClientID(this);
				txtClientIdValue.setName("txtClientIdValue");
				txtClientIdValue.setEditable(false);
				txtClientIdValue.setBorder(null);
				txtClientIdValue.setForeground(Color.WHITE);
				txtClientIdValue.setBackground(GuiColors.BLUE);
				RemotePluginFacade.getInstance().addListener(txtClientIdValue);
			}

			// Shows the id at once if the shared field already holds text, for example text set
			// while an earlier instance was in use.
			if (StringUtils.isNotBlank(txtClientIdValue.getText())) {
				displayClientIdText();
			}
		}
	}

	/**
	 * Places the label in column 2 and the value in column 3. Because these components are added
	 * after construction, repaint and revalidate make the panel lay itself out again.
	 */
	public void displayClientIdText() {
		GridBagConstraints gbc_lblClinetId = new GridBagConstraints();
		gbc_lblClinetId.anchor = GridBagConstraints.EAST;
		gbc_lblClinetId.insets = new Insets(0, 5, 0, 5);
		gbc_lblClinetId.gridx = 2;
		gbc_lblClinetId.gridy = 0;
		pnlStatus.add(lblClientId, gbc_lblClinetId);

		GridBagConstraints gbc_lblClinetIdValue = new GridBagConstraints();
		gbc_lblClinetIdValue.anchor = GridBagConstraints.WEST;
		gbc_lblClinetId.fill = GridBagConstraints.VERTICAL;
		gbc_lblClinetIdValue.insets = new Insets(0, 0, 0, 10);
		gbc_lblClinetIdValue.gridx = 3;
		gbc_lblClinetIdValue.gridy = 0;
		pnlStatus.add(txtClientIdValue, gbc_lblClinetIdValue);

		pnlStatus.repaint();
		pnlStatus.revalidate();
	}

	/**
	 * Reverses displayClientIdText by removing both client-id components and laying the panel out
	 * again.
	 */
	public void hideClientIdText() {
		pnlStatus.remove(lblClientId);
		pnlStatus.remove(txtClientIdValue);

		pnlStatus.repaint();
		pnlStatus.revalidate();
	}

	public String getStatusText() {
		return lblStatusInfo.getText();
	}

	/**
	 * show info text in bold font
	 * 
	 * @param text text to show for the selected panel
	 */
	public void showInfo(final String text) {
		// Stores the text for the current tab so that selectPanel can restore it later.
		statText[selectedPanel] = text;
		statColor[selectedPanel] = FONT_COLOR_OK;

		lblStatusInfo.setForeground(FONT_COLOR_OK);
		lblStatusInfo.setText(text);
	}

	/** show info text in bold font */
	public void showInfo(final String text, int tab) {
		statText[tab] = text;
		statColor[tab] = FONT_COLOR_OK;

		if (tab == selectedPanel) {
			lblStatusInfo.setForeground(FONT_COLOR_OK);
			lblStatusInfo.setText(text);
		}
	}

	/** show error info text in bold red font */
	public void showError(final String text) {
		// An empty error is stored as a blank but shown as given. For example, showError("")
		// stores " " while the label receives "".
		statText[selectedPanel] = text.isEmpty() ? " " : text;
		statColor[selectedPanel] = FONT_COLOR_ERROR;

		lblStatusInfo.setForeground(FONT_COLOR_ERROR);
		lblStatusInfo.setText(text);
	}

	/** show error info text in bold red font */
	public void showError(final String text, int tab) {
		statText[tab] = text.isEmpty() ? " " : text;
		statColor[tab] = FONT_COLOR_ERROR;

		if (tab == selectedPanel) {
			lblStatusInfo.setForeground(FONT_COLOR_ERROR);
			lblStatusInfo.setText(text);
		}
	}

	/**
	 * @param text  shown text
	 * @param time  duration for blinking in seconds
	 */
	public void showWarning(final String text, final int time) {	
		
		// A warning that arrives during a blink is dropped, not queued.
		if((textBlinkWorker != null) && !textBlinkWorker.isDone()) {
			// do not add more warnings if current blinker is not ready
			return;
		}
		
		textBlinkWorker = new SwingWorker<Void, Boolean>() {


			// Captured when the worker is created on the calling thread, before the warning text
			// is set below, so these hold the label's previous text and colour.
			String currentText = lblStatusInfo.getText();
			Color currentColor = lblStatusInfo.getForeground();

			@Override
			protected Void doInBackground() throws IOException, ConfigurationNotFoundException, InterruptedException {
				// time is in seconds, and each loop pass takes 750 ms. For time = 3, endTime is
				// 3000 ms ahead and about four bright/dark passes run. The end time is checked
				// only at the start of a pass, so blinking can run up to one pass longer. For time
				// <= 0 the loop is skipped and done restores the label at once.
				long endTime = System.currentTimeMillis() + time * 1000;

				while (System.currentTimeMillis() < endTime) {
					publish(true);
					Thread.sleep(500);
					publish(false);
					Thread.sleep(250);
				}

				return null;
			}

			@Override
			protected void process(List<Boolean> chunks) {
				// process may receive several published values in one batch, so only the latest
				// state is applied.
				Boolean bright = chunks.get(chunks.size() - 1);

				// If other code changed the label during the blink, for example through showInfo,
				// that text and colour become the values to restore and the warning is put back.
				if(!StringUtils.equals(text, lblStatusInfo.getText())) {
					currentText = lblStatusInfo.getText();
					currentColor = lblStatusInfo.getForeground();
					lblStatusInfo.setText(text);
				}
				
				if (bright) {
					lblStatusInfo.setForeground(FONT_COLOR_WARNING_BRIGHT);
				} else {
					lblStatusInfo.setForeground(FONT_COLOR_WARNING_DARK);
				}
			}

			@Override
			protected void done() {
				// Runs on the event thread after the loop ends and restores the saved text and
				// colour; the per-tab arrays were never changed.
				lblStatusInfo.setText(currentText);
				lblStatusInfo.setForeground(currentColor);
			}
		};
		
		// Set at once so the warning appears before the first process call.
		lblStatusInfo.setText(text);
		textBlinkWorker.execute();
		
	}

	/** restore status section and text for new selected panel */
	public void selectPanel(int index) {
		// Selecting the same index again, or an index outside 0 to 5, leaves the label unchanged.
		if (index != selectedPanel) {
			if ((index >= 0) && (index < statText.length)) {
				lblStatusInfo.setText(statText[index]);
				lblStatusInfo.setForeground(statColor[index]);
				selectedPanel = index;
			}
		}
	}
}
