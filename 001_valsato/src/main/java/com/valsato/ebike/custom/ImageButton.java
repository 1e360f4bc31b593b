/*
 * Builds flat buttons whose normal, rollover, pressed, disabled and selected images all derive
 * from one base image name. A file name string is resolved as class resources under resources/
 * relative to this class. A URL is resolved by deriving sibling file paths. In both cases the
 * suffixes _Entered, _Pressed and _Disabled are inserted before the extension. setIconValues
 * splits the name and must run before setIcons, which reads the split parts.
 */
package com.valsato.ebike.custom;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageButton extends JButton {
	private static final long serialVersionUID = -8515429055782738968L;
	
	private final static Logger LOGGER = LoggerFactory
			.getLogger(ImageButton.class);

	private static final String RESOURCES_SUB_DIR = "resources/";

	private static final int MINSIZE = 10;

	/**
	 * Set only by setImage(URL), and used when iconName is null.
	 */
	private URL iconPath;

	/**
	 * The URL path without its extension, used to build the variant paths.
	 */
	private String iconPathAndNameOnly;

	private String iconName;

	private String iconExtension;

	
	@SuppressWarnings("WeakerAccess")
	public ImageButton() {
		// Applies the flat style only; no images are loaded until setImage is called.
		initialize();
	}

	@SuppressWarnings("CanBeFinal")
	public ImageButton(String iconUrl) {
		init(iconUrl);
	}

	private void init(String iconUrl) {
		LOGGER.debug("iconName {}", iconUrl);
		this.iconName = iconUrl;
		
		setIconValues();
		initialize();
		setIcons();
	}
	
	/**
	 * Split the url on three parts: the complete name and path, the name
	 * alone, and the file extension
	 */
	private void setIconValues() {
		if (iconName != null) {
			// A name takes precedence over a URL. For example, play.png yields iconName play and
			// iconExtension .png.
			iconExtension = FilenameUtils.EXTENSION_SEPARATOR_STR + FilenameUtils.getExtension(iconName);

			iconName = FilenameUtils.getBaseName(iconName);
		} else if (iconPath != null) {
			iconExtension = FilenameUtils.EXTENSION_SEPARATOR_STR + FilenameUtils.getExtension(iconPath.getPath());

			// For a URL path /img/play.png this gives /img/play and .png, so the rollover file
			// becomes /img/play_Entered.png.
			iconPathAndNameOnly = FilenameUtils.getFullPath(iconPath.getPath()) + FilenameUtils.getBaseName(iconPath.getPath());
		}
	}

	private void initialize() {
		this.setBorder(null);
		this.setContentAreaFilled(false);
		this.setBorderPainted(false);
		this.setMargin(new Insets(0, 0, 0, 0));
		this.setOpaque(true);
		this.setBackground(new Color(9939385));
		this.setMinimumSize(new Dimension(MINSIZE, MINSIZE));
		
		//Return focus to basis
		addActionListener((ActionEvent e) -> requestFocusInWindow());

	}

	public void setImage(URL iconUrl) {
		this.iconPath = iconUrl;
		setIconValues();
		setIcons();
	}

	public URL getImage() {
		return this.iconPath;
	}

	@SuppressWarnings("unused")
	public void setImage(String iconUrl) {
		init(iconUrl);
	}

	/**
	 * Sets the normal, rollover, pressed, disabled and selected icons
	 */
	private void setIcons() {
		this.setToolTipText(this.getToolTipText());
		if (this.iconName != null) {
			LOGGER.debug(ImageButton.class.getResource("").getPath());
			// Looked up relative to ImageButton's package, with the resources/ prefix.
			this.setIcon(new ImageIcon(ImageButton.class.getResource(RESOURCES_SUB_DIR
					+ this.iconName + this.iconExtension)));
			this.setRolloverIcon(new ImageIcon(
					ImageButton.class.getResource(RESOURCES_SUB_DIR + this.iconName
							+ "_Entered" + this.iconExtension)));
			this.setPressedIcon(new ImageIcon(
					ImageButton.class.getResource(RESOURCES_SUB_DIR + this.iconName
							+ "_Pressed" + this.iconExtension)));
			this.setDisabledIcon(new ImageIcon(
					ImageButton.class.getResource(RESOURCES_SUB_DIR + this.iconName
							+ "_Disabled" + this.iconExtension)));
			// The selected state reuses the pressed image.
			this.setSelectedIcon(new ImageIcon(
					ImageButton.class.getResource(RESOURCES_SUB_DIR + this.iconName
							+ "_Pressed" + this.iconExtension)));
		} else if (this.iconPath != null) {
			this.setIcon(new ImageIcon(this.iconPath));
			// The variants are passed as file name strings rather than URLs, so ImageIcon reads
			// them from the local file system.
			this.setRolloverIcon(new ImageIcon(this.iconPathAndNameOnly
					+ "_Entered" + this.iconExtension));
			this.setPressedIcon(new ImageIcon(this.iconPathAndNameOnly
					+ "_Pressed" + this.iconExtension));
			this.setDisabledIcon(new ImageIcon(this.iconPathAndNameOnly
					+ "_Disabled" + this.iconExtension));
			this.setSelectedIcon(new ImageIcon(this.iconPathAndNameOnly
					+ "_Pressed" + this.iconExtension));
		}
	}
	
	public void doClickIfFocusCanGet() {
		// Clicks only when focus was granted or is already held.
		if( requestFocusInWindow() || isFocusOwner()) {
			super.doClick();
		}
	}
}
