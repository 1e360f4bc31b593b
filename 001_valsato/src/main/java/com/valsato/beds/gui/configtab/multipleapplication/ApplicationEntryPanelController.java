package com.valsato.beds.gui.configtab.multipleapplication;

import java.awt.image.BufferedImage;

import javax.swing.JRadioButton;

/**
 * Controller for different multiple application panel
 *
 */
public class ApplicationEntryPanelController {

	/**
	 * Fixed at construction, and returned unchanged by the getters.
	 */
	private final String parId;
	private final BufferedImage icon;
	private final String title;
	private final String description;
	private final ApplicationEntryPanel pnlAppEntry;

	/**
	 * Constructor
	 *
	 * @param pnlAppEntry
	 *            ApplicationEntryPanel UI
	 * @param aParId
	 *            The parameter Id defining application
	 * @param aIcon
	 *            The icon of application
	 * @param aTitle
	 *            The title of application
	 * @param aDescription
	 *            The description of application
	 */
	public ApplicationEntryPanelController(final ApplicationEntryPanel pnlAppEntry, String aParId, BufferedImage aIcon,
			String aTitle, String aDescription) {
		super();
		this.parId = aParId;
		this.icon = aIcon;
		this.title = aTitle;
		this.description = aDescription;
		this.pnlAppEntry = pnlAppEntry;

		// The values are copied to the panel only here. Later changes to the panel are not
		// reflected in these fields.
		pnlAppEntry.setNameAndParId(aTitle, aParId);
		// A null icon leaves the panel's icon unset.
		pnlAppEntry.setAppIcon(aIcon);
		pnlAppEntry.setAppDescription(aDescription);
	}

	public JRadioButton getRadioButton() {
		return pnlAppEntry.getRadioButton();
	}

	/**
	 * Returns the parameter Id defining the multiple application
	 *
	 * @return The String defining the parameter id
	 */
	public String getParId() {
		return parId;
	}

	/**
	 * Returns the icon of the application entry
	 *
	 * @return The BufferedImage with the icon image
	 */
	public BufferedImage getIcon() {
		return icon;
	}

	/**
	 * Returns the title of the application entry
	 *
	 * @return The String with the title message
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the description of the application entry
	 *
	 * @return The String with the description
	 */
	public String getDescription() {
		return description;
	}
}
