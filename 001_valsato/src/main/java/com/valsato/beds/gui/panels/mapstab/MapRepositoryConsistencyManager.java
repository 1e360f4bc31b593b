package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to check consistency, correctness and needed formatting of maps repository.
 */
class MapRepositoryConsistencyManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(MapXmlFileParser.class);
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	/**
	 * Resolved once at class load from the DART2_HOME environment variable, with "data" appended
	 * using the platform separator.
	 */
	private static final String DEFAULT_REPOSITORY_PATH = System.getenv("DART2_HOME") + File.separator + "data";

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
			new BasicThreadFactory.Builder().namingPattern("MapRepositoryConsistencyExecutor-%d").build());
	/**
	 * Guards against parallel runs. A request made while a check is queued or running is dropped,
	 * not queued.
	 */
	private final AtomicBoolean executorIsRunning = new AtomicBoolean(false);

	private final MapTabController mapTabController;
	private final MapTabBtnStateChangeEvent buttonChangeEvent;

	private final MapRepositorySettingHandler settingHandler = new MapRepositorySettingHandler();
	/**
	 * Set when the default path is stored or files are moved, so the map tab reloads its listing
	 * only after such a change.
	 */
	private boolean repositoryReconfigured;

	/**
	 * Constructor
	 *
	 * @param mapTabController Controller used to update the map tab.
	 * @param buttonChangeEvent Container class to request enable / disable states of the map tab buttons.
	 */
	MapRepositoryConsistencyManager(MapTabController mapTabController, MapTabBtnStateChangeEvent buttonChangeEvent) {
		this.mapTabController = mapTabController;
		this.buttonChangeEvent = buttonChangeEvent;
	}

	/**
	 * Asynchronously checks and, if needed, ensures local map repository consistency and correctness. Uses
	 * {@link MapRepositoryConsistencyManager#executorIsRunning} to prevent multiple threads in parallel.
	 */
	void ensureRepositoryConsistencyAsynchronous() {
		// compareAndSet lets exactly one caller start a run until the flag is cleared at the end
		// of that run.
		if (executorIsRunning.compareAndSet(false, true)) {
			LOGGER.info("Ensure maps repository consistency");
			executor.execute(() -> ensureRepositoryConsistencySynchronous());
		}
	}

	/**
	 * Synchronous part of {@link #ensureRepositoryConsistencyAsynchronous()}.
	 */
	private void ensureRepositoryConsistencySynchronous() {
		// Reset per run, otherwise a change from an earlier run would trigger another listing
		// reload.
		repositoryReconfigured = false;
		try {
			ensureRepositoryConsistencyTry();
		}
		catch (MapsRepositoryInconsistentException | RuntimeException ex) {
			// Any inconsistency ends the run with the map tab buttons disabled and the failure
			// text written.
			LOGGER.warn("MapTab will be disabled, 'cause the maps repository's not operatable.", ex);
			updateGui(false);
		}
		finally {
			// Cleared only after the GUI update, so a new request cannot start until this run has
			// reported its outcome.
			executorIsRunning.set(false);
		}
	}

	/**
	 * Checks and, if necessary ensures consistency and correctness of local map repository and its formatting.
	 *
	 * @throws MapsRepositoryInconsistentException to indicate the map repository path to be inconsistent (mostly due to some
	 * error while trying to adjust settings or formatting).
	 */
	private void ensureRepositoryConsistencyTry() throws MapsRepositoryInconsistentException {
		try {
			// Only a missing setting falls back to the default path. A configured path that does
			// not exist or is read-only is reported as inconsistent instead.
			checkRepositorySetting();
		}
		catch (ConfigurationNotFoundException ex) {
			LOGGER.warn("Maps repository path is not configured -> set to default '{}'", DEFAULT_REPOSITORY_PATH, ex);
			setRepositoryPathToDefault();
		}
		// Formatting runs on the possibly just-defaulted path. The GUI is enabled only once both
		// steps have passed.
		checkRepositoryFormatting();
		updateGui(true);
	}

	//
	// Setting consistency functions
	//

	/**
	 * Checks validity of setting/configuration of maps repository path.
	 *
	 * @throws ConfigurationNotFoundException if the maps repository path is not configured
	 * @throws MapsRepositoryInconsistentException if maps repository path itself is not valid
	 */
	private void checkRepositorySetting() throws ConfigurationNotFoundException, MapsRepositoryInconsistentException{
		LOGGER.debug("Check maps repository setting");
		String path = settingHandler.getLocalMapsRepositoryPath();
		ensureDirectoryExistence(path);
		ensureWritePermission(path);
	}

	/**
	 * Checks for repository directory existence.
	 *
	 * @param path Path to check.
	 * @throws MapsRepositoryInconsistentException to indicate the directory not to exist.
	 */
	private void ensureDirectoryExistence(String path) throws MapsRepositoryInconsistentException{
		File directory = new File(path);
		if (!directory.exists()) {
			throw new MapsRepositoryInconsistentException("Configured maps repository directory does not exist!");
		}
	}

	/**
	 * Checks if repository directory is writable.
	 *
	 * @param path Path to check.
	 * @throws MapsRepositoryInconsistentException to indicate the directory not to be writable.
	 */
	private void ensureWritePermission(String path) throws MapsRepositoryInconsistentException{
		if (!Files.isWritable(Paths.get(path))) {
			throw new MapsRepositoryInconsistentException("Configured maps repository directory is read-only!");
		}
	}

	/**
	 * Sets repository path to {@link #DEFAULT_REPOSITORY_PATH}.
	 *
	 * @throws MapsRepositoryInconsistentException to indicate the maps repository setting not to be possible
	 */
	private void setRepositoryPathToDefault() throws MapsRepositoryInconsistentException {
		try {
			settingHandler.setLocalMapsRepositoryPath(DEFAULT_REPOSITORY_PATH);
			repositoryReconfigured = true;
		}
		catch (ConfigurationNotFoundException ex) {
			throw new MapsRepositoryInconsistentException("Repository path could not be set to default!", ex);
		}
	}

	//
	// Formatting consistency functions
	//

	/**
	 * Checks and, if necessary and desired, adjusts local map repository formatting.
	 *
	 * @throws MapsRepositoryInconsistentException containing possible encapsulated {@link ConfigurationNotFoundException}
	 */
	private void checkRepositoryFormatting() throws MapsRepositoryInconsistentException {
		try {
			LOGGER.debug("Check maps repository formatting");
			checkRepositoryFormattingTry();
		}
		catch (ConfigurationNotFoundException ex) {
			throw new MapsRepositoryInconsistentException("Checking or rather updating maps repository was not successful!", ex);
		}
	}

	/**
	 * Checks and, if necessary and desired, adjusts local map repository formatting.
	 *
	 * @throws ConfigurationNotFoundException possible thrown by {@link MapRepositorySettingHandler}
	 * @throws MapsRepositoryInconsistentException if updating the repository formatting was not possible.
	 */
	private void checkRepositoryFormattingTry() throws ConfigurationNotFoundException, MapsRepositoryInconsistentException{
		String repositoryPath = settingHandler.getLocalEBikeMapsDirectoryPath();

		File eBikeMapsDirectory = new File(repositoryPath);
		// A missing e-bike maps directory is accepted as it is, and nothing is created or moved.
		if (eBikeMapsDirectory.exists()) {
			File[] filesInRepository = eBikeMapsDirectory.listFiles();
			if (!isNewFormatting(filesInRepository)) {
				updateRepositoryFormatting(filesInRepository);
			}
		}
	}

	/**
	 * Moves the files inside the e-bike maps directory to its sub-folder BUI27x and writes a formatting in progress
	 * information to the text area.
	 *
	 * @param filesInRepository array of files in repository
	 * @throws MapsRepositoryInconsistentException if not done successfully or not at all
	 */
	private void updateRepositoryFormatting(File[] filesInRepository) throws MapsRepositoryInconsistentException {
		try {
			LOGGER.info("Update maps repository formatting");
			writeFormattingInProgressTextToTextArea();
			updateRepositoryFormattingTry(filesInRepository);
			// Set only after every move has succeeded, so the listing reload is requested only for
			// a completed reformat.
			repositoryReconfigured = true;
		}
		catch (IOException ex) {
			throw new MapsRepositoryInconsistentException("Updating maps repository format failed!", ex);
		}
	}

	/**
	 * Method to update the local map repository formatting to new version by moving all files that are not yet inside a
	 * BUI27x or BUI350 folder into the sub-folder BUI27x of the e-bike maps directory. Directories are processed recursively.
	 *
	 * @param filesInRepository array of files in repository
	 * @throws IOException indicating the formatting update was not done successfully
	 */
	private void updateRepositoryFormattingTry(File[] filesInRepository) throws IOException {
		for (File source : filesInRepository) {
			if (shouldFileBeMoved(source)) {
				File target = new File(computeTargetPath(source));
				moveFileOrDirectory(source, target);
			}
		}
	}

	/**
	 * Checks file if it shall be moved and thus if updating the map repository formatting was not yet applied.
	 *
	 * @param file to be checked.
	 * @return true needs to be moved, false else
	 */
	private boolean shouldFileBeMoved(File file) {
		// Regular files are always moved, and directories are moved unless named BUI27x or BUI350.
		// This rule applies at every depth of the recursion, not only at the top level.
		return !file.isDirectory() || (!file.getName().equals("BUI27x") && !file.getName().equals("BUI350"));
	}

	/**
	 * Method computes target path of map repository formatting for a given file.
	 *
	 * @param source File to be moved to target path.
	 * @return String containing the absolute target path of the given source file.
	 * @throws IOException indicating failure to calculate the target path (mainly due to unset or invalid map repository path).
	 */
	private String computeTargetPath(File source) throws IOException {
		try {
			String eBikeMapsPath = settingHandler.getLocalEBikeMapsDirectoryPath();
			// Assumes the source path starts with the e-bike maps path. For example, maps path
			// /data/maps and source /data/maps/x/a.map give /x/a.map, so the target becomes
			// /data/maps/BUI27x/x/a.map.
			String relativeFilePathInsideRepo = source.getAbsolutePath().substring(eBikeMapsPath.length());
			return eBikeMapsPath + File.separator + "BUI27x" + relativeFilePathInsideRepo;
		}
		catch (ConfigurationNotFoundException ex) {
			throw new IOException("Constructing destination path for ' " + source.getAbsolutePath() + "' failed", ex);
		}
	}

	/**
	 * Moves the file, or if directory, moves its contents recursively and deletes the directory (if empty).
	 *
	 * @param source Source file or directory to be moved.
	 * @param target source Source destination file or directory.
	 * @throws IOException Indicates we're not being able to move source to target.
	 */
	private void moveFileOrDirectory(File source, File target) throws IOException {
		// Directories are not moved as a whole. Their contents are moved one by one into the
		// mirrored target path, then the emptied source directory is deleted.
		if (source.isDirectory()) {
			updateRepositoryFormattingTry(source.listFiles());
			deleteEmtpyDirectory(source);
		}
		else {
			moveFile(source, target);
		}
	}

	/**
	 * Method to move the file and check whether the target already exists or not. If a file already exists, the source file is
	 * deleted.
	 *
	 * @param source Source file to be moved.
	 * @param target Target file to be moved to.
	 * @throws IOException Indicates we're not being able to move source to target.
	 */
	private void moveFile(File source, File target) throws IOException  {
		try {
			LOGGER.debug("Move file from '{}' to '{}'", source.getAbsolutePath(), target.getAbsolutePath());
			// Commons IO moveFile throws FileExistsException when the target exists. In that case
			// the existing target is kept and the source file is deleted.
			FileUtils.moveFile(source, target);
		}
		catch (FileExistsException ex) {
		LOGGER.warn("Target file '{}' already exists", target.getAbsolutePath(), ex);
		if (!source.delete()) {
		throw new IOException("Deletion of source file '" + source.getAbsolutePath() + "' was not possible");
		}
	}
	}

	/**
	 * Method to move an empty directory, i.e. deletes it.
	 *
	 * @param directory Source directory to be deleted.
	 * @throws IOException Indicates the directory can't be deleted.
	 */
	private void deleteEmtpyDirectory(File directory) throws IOException {
		// File.delete fails on a directory that still has entries, so this throws if anything was
		// left inside.
		if (!directory.delete()) {
			throw new IOException("Deletion of source directory '" + directory.getAbsolutePath() + "' was not possible");
		}
	}

	/**
	 * @param filesInRepo array containing all files/folders inside repository
	 * @return true, no update needed / already updated
	 *         false, if update needed
	 */
	private boolean isNewFormatting(File[] filesInRepo) {
		// An empty repository, only BUI27x, only BUI350, or exactly both count as new. BUI27x plus
		// any other entry counts as old; that other entry is then moved while BUI27x stays.
		return isRepositoryEmpty(filesInRepo)
				|| isOneBuiDirectoryContainedOnly(filesInRepo)
				|| areBothBuiDirectoriesContainedOnly(filesInRepo);
	}

	/**
	 * Checks if repository is empty.
	 *
	 * @param filesInRepo array containing all files/folders inside repository
	 * @return true if empty, else false
	 */
	private boolean isRepositoryEmpty(File[] filesInRepo) {
		return (filesInRepo.length == 0);
	}

	/**
	 * Checks if the repository contains exactly one entry, which is a folder named after a BuiType.
	 *
	 * @param filesInRepo array containing all files/folders inside repository
	 * @return true if only one BUI folder contained, else false
	 */
	private boolean isOneBuiDirectoryContainedOnly(File[] filesInRepo) {
		return (filesInRepo.length == 1
				&& (buiDirectoryExists("BUI27x", filesInRepo)
				|| buiDirectoryExists("BUI350", filesInRepo)));
	}

	/**
	 * Checks if two folders named after BuiTypes are contained inside repository. (Repository contains two folders: BUI27x
	 * and BUI350.)
	 *
	 * @param filesInRepo array containing all files/folders inside repository
	 * @return true if two BUI folders contained, else false
	 */
	private boolean areBothBuiDirectoriesContainedOnly(File[] filesInRepo) {
		return (filesInRepo.length == 2
				&& buiDirectoryExists("BUI27x", filesInRepo)
				&& buiDirectoryExists("BUI350", filesInRepo));
	}

	/**
	 * Checks if a provided buiType exists in provided array of files in repository
	 *
	 * @param buiType String to search for
	 * @param filesInRepository array containing all files/folders inside repository
	 * @return true if a folder named according to buiTpye exists, else false
	 */
	private boolean buiDirectoryExists(String buiType, File[] filesInRepository) {
		for (File file : filesInRepository) {
			if (file.isDirectory() && file.getName().equals(buiType)) {
				return true;
			}
		}
		return false;
	}

	//
	// Gui update functions
	//

	/**
	 * Ensures the Gui to properly reflect the maps repository state. Updates maps tab texts and enables / disables various
	 * buttons and text are.
	 *
	 * @param operationSuccess {@code true} if checks and/or formatting were done or updated successfully, {@code false} else.
	 */
	private void updateGui(boolean operationSuccess) {
		if (!operationSuccess) {
			displayMapTabDisablePopUp();
			writeFormattingFailedTextToTextArea();
		}
		// In case everything was successful but the repository path or formatting was reconfigured. Then propagate
		// repository configuration change to map tab, such that maps listing is updated.
		else if (repositoryReconfigured) {
			mapTabController.onLocalMapDirectoryConfigurationChanged();
		}
		changeMapTabButtonEnableStatesTo(operationSuccess);
	}

	/**
	 * Shows popup when maps repository is not available/correct/...
	 */
	private void displayMapTabDisablePopUp() {
		// If no path is configured, the message is formatted with an empty string in place of the
		// path.
		String path = getLocalMapsRepositoryPathOrBlankIfNotSet();
		String text = String.format(BUNDLE.getString("EBikeMapTab.popUp.repositoryInconsistency.text"), path);

		// Since this method might be triggered from a background thread displaying the message box has to be wrapped by from
		// EDT thread
		EventQueue.invokeLater(
				() -> TestableJOptionPane.showMessageDialog(
						text, BUNDLE.getString("Bosch.diagnostic.tool"), JOptionPane.WARNING_MESSAGE));

	}

	/**
	 * @return actual configured maps repository path.
	 */
	private String getLocalMapsRepositoryPathOrBlankIfNotSet() {
		try {
			return settingHandler.getLocalMapsRepositoryPath();
		}
		catch (ConfigurationNotFoundException ex) {
			LOGGER.warn("Displaying actual configured maps repository not possible, 'cause it is not set!", ex);
			return "";
		}
	}

	/**
	 * Enables or disables appropriate MapTab buttons
	 *
	 * @param newState new consistency state, true indicates enabled, false disabled state.
	 */
	private void changeMapTabButtonEnableStatesTo(boolean newState) {
		mapTabController.onMapTabButtonChanged(buttonChangeEvent.setRepositoryConsistent(newState));
	}

	/**
	 * Adds text to the textArea during formatting of the directory structure
	 */
	private void writeFormattingInProgressTextToTextArea() {
		mapTabController.writeTextToDisplayedMapsTextArea(
				BUNDLE.getString("EBikeMapTab.displayedMapsTextArea.repositoryFormatting.inProgress.text"));
	}

	/**
	 * Method to write formatting failed message to Displayed Maps TextArea
	 */
	private void writeFormattingFailedTextToTextArea() {
		String path = getLocalMapsRepositoryPathOrBlankIfNotSet();
		String rawText  = String.format(BUNDLE.getString("EBikeMapTab.popUp.repositoryInconsistency.text"), path);
		String popUpText = addWhitespaceBetweenSentences(rawText);
		mapTabController.writeTextToDisplayedMapsTextArea(popUpText);
	}

	/**
	 * Separates and orders sting at a "." by adding a single space behind.
	 * Does not work for strings that contain more than one dot.
	 *
	 * @param	text String
	 * @return	String with added white space after "."
	 */
	private String addWhitespaceBetweenSentences(String text) {
		if (text.contains(".")) {
			String[] sentences = text.split("\\.");
			if (sentences != null && sentences.length == 2) {
				// For example, "Repository missing.Check setting" becomes "Repository missing.
				// Check setting". Text without a dot, or text that splits into any number of parts
				// other than two, is returned unchanged.
				return sentences[0] + ". " + sentences[1];
			}
			else {
				return text;
			}
		}
		else {
			return text;
		}
	}

	/**
	 * Simple exception to wrap exceptions occurring in local map repository maintenance/check.
	 */
	private class MapsRepositoryInconsistentException extends Exception {
		public MapsRepositoryInconsistentException(String text) {
			super(text);
		}

		public MapsRepositoryInconsistentException(String text, Throwable cause) {
			super(text, cause);
		}
	}
}
