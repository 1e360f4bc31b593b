/*
 * Provides a file dialog that remembers the path of the last chosen file in the global settings
 * and checks a choice before accepting it. Instances come only from the static factory, and
 * construction opens the dialog in the parent folder of the stored path. On approval the path is
 * stored first. Then the name is checked for a colon, the extension is checked or appended, and
 * the open or save rules run. Each of these steps can show a localized message and throw, which
 * leaves the dialog open with nothing approved.
 */
package com.valsato.ebike.custom;

import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFileChooser extends JFileChooser {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(CustomFileChooser.class);
	private static final long serialVersionUID = 1L;
	
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	/**
	 * Private, so getCustomFileChooser is the only way to obtain an instance.
	 */
	private CustomFileChooser() {
		super();
		setName("dlgChooseFile");
		setOpaque(true);
		// Removes the all-files filter, so only filters added by the caller can be selected.
		setAcceptAllFileFilterUsed(false);
		setCurrentDirectoryToLastOpenedFile();
	}

	public static JFileChooser getCustomFileChooser() {
		return new CustomFileChooser();
	}

	/**
	 * Sets the current directory to the directory of the last opened file, if
	 * that directory still exists. Otherwise keeps the default directory.
	 */
	private void setCurrentDirectoryToLastOpenedFile() {
		try {
			File lastSelectedFile = new File(SettingsProxy.getInstance()
					.getGlobalSettings()
					.getProperty("last_opened_file"));
			File directoryOfLastSelectedFile = lastSelectedFile
					.getParentFile();
			// The parent is null for a bare file name and may no longer exist. In both cases the
			// default directory stays.
			if (directoryOfLastSelectedFile != null
					&& directoryOfLastSelectedFile.isDirectory()) {
				this.setCurrentDirectory(directoryOfLastSelectedFile);
			}
		} catch (ConfigurationNotFoundException e1) {
			LOGGER.error("Error in getCustomFileChooser: ", e1);
		}
	}

	@Override
	public void approveSelection() {
		File f = getSelectedFile();

		// Stored before any check, so even a rejected choice updates the remembered location.
		saveLastOpenedDirectory(f);

		try {
			checkFileValidity(f);

			// May return a new File with the extension appended, which is why the result is
			// reassigned and later set as the selected file.
			f = checkFileExtensions(f);

			switch (getDialogType()) {
			case JFileChooser.OPEN_DIALOG:
				handleOpenFile(f);
				break;
			case JFileChooser.SAVE_DIALOG:
				handleSaveFile(f);
				break;
			default:
				break;
			}
			
			setSelectedFile(f);
			super.approveSelection();
		} catch (Exception e) {
			LOGGER.info(e.toString());
		}
	}

	private void handleSaveFile(File f) throws FileNotDeletedException {
		// An existing file passes only when the user agrees and the deletion succeeds. Otherwise
		// saving is refused.
		if (f.exists() && !handleRepeatedFile(f)) {
			throw new FileNotDeletedException();
		}
	}

	private void handleOpenFile(File f) throws FileNotFoundException {
		if (!f.exists()) {
			LOGGER.warn("The selected file {} does not exist any more.", f);
			TestableJOptionPane.showMessageDialog(
					BUNDLE.getString("CustomFileChooser.nonExistingFileSelected.optionPane.message"),
					BUNDLE.getString("CustomFileChooser.nonExistingFileSelected.optionPane.title"), JOptionPane.ERROR_MESSAGE);
			// Clears the selection before aborting, so the missing file is not shown as chosen.
			setSelectedFile(new File(""));
			throw new FileNotFoundException();
		}
	}

	private boolean handleRepeatedFile(File f) {
		int userSelection = TestableJOptionPane.showConfirmDialog(
						BUNDLE.getString("CustomFileChooser.fileExists.optionPane.message"),
						BUNDLE.getString("CustomFileChooser.fileExists.optionPane.title"), JOptionPane.YES_NO_OPTION);
		if (userSelection == JOptionPane.YES_OPTION) {
			try {
				Files.delete(f.toPath());
				return true;
			} catch (NoSuchFileException x) {
				LOGGER.warn("The file {} doesn't exist. Maybe it's scheduled to be deleted by the SO but another program is using it", f);				
			} catch (IOException x) {
				LOGGER.error("The file {} cannot be deleted: ", f, x);
			} catch (SecurityException x) {
				LOGGER.warn("Security delete access to the file {} not granted", f);
			} finally {
				// Runs after every outcome of the yes branch. After a successful delete the file
				// is gone, so the error message appears only when deletion failed.
				if(f.exists()) {
					TestableJOptionPane.showMessageDialog(
							BUNDLE.getString("CustomFileChooser.fileDeleteFailed.optionPane.message"),
							BUNDLE.getString("CustomFileChooser.fileDeleteFailed.optionPane.title"), JOptionPane.ERROR_MESSAGE);
				}
			}
		} else {
			LOGGER.info("User canceled saving the file {}", f);
		}
		
		// Reached when the user answers no or when any delete exception was caught.
		return false;
	}

	/**
	 * Save last opened directory
	 * 
	 * @param f
	 */
	private void saveLastOpenedDirectory(File f) {
		try {
			// Stores the canonical path of the file itself, not of its folder; the constructor
			// later takes its parent. A failure here is only logged and does not block approval.
			SettingsProxy
					.getInstance()
					.getGlobalSettings()
					.setProperty("last_opened_file",
							f.getCanonicalPath());
		} catch (ConfigurationNotFoundException | IOException e) {
			LOGGER.error("Error in approveSelection: ", e);
		}
	}

	/**
	 * If user forgets to write the file extension, add it depending on the only
	 * allowed extension. If there is more than one, forbid.
	 * 
	 * @param f
	 * @throws ExtensionNotMatchingException 
	 */
	private File checkFileExtensions(File f) throws ExtensionNotMatchingException {
		if (getFileFilter() instanceof FileNameExtensionFilter) {
			FileNameExtensionFilter fileFilter = (FileNameExtensionFilter) getFileFilter();
			List<String> extensions = Arrays.asList(fileFilter.getExtensions());

			try {
				// With zero or several extensions, the name must already end with one of them
				// (compared case-insensitively) or the choice is rejected. Nothing is appended in
				// this case.
				if (extensions.size() != 1) {
					String currentFileName = f.getName();
					if (!extensions.stream().anyMatch(ext -> endsWithIgnoreCase(currentFileName, "." + ext))) {
						TestableJOptionPane.showMessageDialog(
								BUNDLE.getString("CustomFileChooser.noFileExtension.optionPane.message"),
								BUNDLE.getString("CustomFileChooser.noFileExtension.optionPane.title"),
								JOptionPane.ERROR_MESSAGE);
						throw new ExtensionNotMatchingException();
					}
				} else {
					// With exactly one extension, a missing extension is appended to the canonical
					// path. For example, filter xml and name report give report.xml in the same
					// folder, while Report.XML is kept as is.
					if (!endsWithIgnoreCase(f.getName(), "." + extensions.get(0))) {
						return new File(f.getCanonicalPath().concat(
								"." + extensions.get(0)));
					}
				}
			} catch (IOException e1) {
				LOGGER.error("IOException: ", e1);
			}
		}
		return f;
	}
	
	private static boolean endsWithIgnoreCase(String str, String suffix) {
		int suffixLength = suffix.length();
		// Compares the last suffixLength characters ignoring case. A string shorter than the
		// suffix gives a negative offset, for which regionMatches returns false. For example,
		// a.XML against .xml is true and x against .xml is false.
		return str.regionMatches(true, str.length() - suffixLength, suffix, 0, suffixLength);
	}

	private void checkFileValidity(File f) throws FileCannotBeCreatedException {
		// Only the name part is checked for a colon; the directory part is not.
		if (StringUtils.contains(f.getName(), ":")) {
			TestableJOptionPane.showMessageDialog(
					BUNDLE.getString("CustomFileChooser.invalidFilename.optionPane.message"),
					BUNDLE.getString("CustomFileChooser.invalidFilename.optionPane.title"),
					JOptionPane.ERROR_MESSAGE);
			throw new FileCannotBeCreatedException();
		}
	}

	@SuppressWarnings("serial")
	static class FileNotDeletedException extends Exception {
		FileNotDeletedException() {
			super("The selected file already exists and has not been deleted");
		}
	}

	@SuppressWarnings("serial")
	static class ExtensionNotMatchingException extends Exception {
		ExtensionNotMatchingException() {
			super(
					"The given file has no extension and there are more than one possibilities.");
		}
	}

	
	@SuppressWarnings("serial")
	static class FileCannotBeCreatedException extends Exception {
		FileCannotBeCreatedException() {
			super("The specified path name is not valid.");
		}
	}
}
