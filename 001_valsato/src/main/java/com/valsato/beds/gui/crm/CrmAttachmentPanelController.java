package com.valsato.beds.gui.crm;

import com.valsato.beds.service.moviecompression.api.Compression;
import com.valsato.beds.service.moviecompression.api.MovieCompressor;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CrmAttachmentPanelController {

  enum COMPRESSION_STATE {
    UNCOMPRESSED, COMPRESSION_RUNNING, COMPRESSION_DONE
  }

  /**
   * Relies on DART2_HOME being set; each compression writes into a time-stamped subfolder of this
   * directory.
   */
  static final String COMPRESSED_VIDEO_DIR = System.getenv("DART2_HOME") + File.separator + "video";

  private static final Logger LOGGER = LoggerFactory.getLogger(CrmAttachmentPanelController.class);
  private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

  /**
   * Lower-case only; isMovieFile lower-cases the suffix first, so "MP4" and "mp4" both match.
   */
  private static final ArrayList<String> MOVIE_FILES =
      new ArrayList<>(Arrays.asList("mov", "mp4", "mpeg", "avi", "3gp", "mkv"));
  /**
   * Binary units: 1024, 1024² and 1024³ bytes.
   */
  private static final long ONE_KB_TO_BYTE = 1024L;
  private static final long ONE_MB_TO_BYTE = 1048576L;
  private static final long ONE_GB_TO_BYTE = 1073741824L;

  private final ImageIcon compressIconPopup =
      new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/crm_compress.png"));

  private final ImageIcon compressIconButton =
      new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/crm_compress_enabled.png"));

  private final ImageIcon compressCancelIconButton =
      new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/crm_compress_cancel_enabled.png"));

  private static final String TOOLTIP_ABORT_COMPRESS = BUNDLE.getString("Crm.ButtonToolTip.AbortCompressMovie");
  private static final String TOOLTIP_DO_COMPRESS = BUNDLE.getString("Crm.ButtonToolTip.CompressMovie");

  private static final String COMPRESSION_FAILED_TITLE = BUNDLE.getString("Crm.Compression.failedTitle");
  private static final String COMPRESSION_FAILED_COMMON = BUNDLE.getString("Crm.Compression.failedCommonText");
  private static final String DEFAULT_PROGRESSBAR_TEXT =
      String.format(BUNDLE.getString("Crm.CompressionIsRunning"), "...");
  private static final String FILENAME_SUFFIX_COMPRESSED = "(compressed)";

  private File selectedFile = null;
  private final CrmAttachmentPanel panel;
  private CrmMainMaskPanelController crmMainMaskPanelController;
  private boolean isReadOnly = false;
  private final MovieCompressor movieCompressor;
  private boolean compressionAvailable = false;
  private CrmAttachmentPanelController.COMPRESSION_STATE compressionState =
      CrmAttachmentPanelController.COMPRESSION_STATE.UNCOMPRESSED;
  private CrmFileChooser fileChooser;
  private Compression compression;

  /**
   * Constructor
   *
   * @param panel The panel
   * @param movieCompressor Used to compress large movie files
   */
  CrmAttachmentPanelController(CrmAttachmentPanel panel, MovieCompressor movieCompressor) {
    this.panel = panel;
    this.movieCompressor = movieCompressor;
    updateTexts();
    updateComponentStates();
  }

  /**
   * Set the CrmMainMaskPanelController
   *
   * @param crmMainMaskPanelController The controller
   */
  void setCrmMainMaskPanelController(CrmMainMaskPanelController crmMainMaskPanelController) {
    this.crmMainMaskPanelController = crmMainMaskPanelController;

  }

  /**
   * Gets the selected file
   *
   * @return the selected file
   */
  File getSelectedFile() {
    return this.selectedFile;
  }

  /**
   * Sets the panel into (not) read only mode
   *
   * @param isReadOnly Is the case to set read-only
   */
  void setReadOnly(boolean isReadOnly) {
    // Components are refreshed only when the mode actually changes.
    if (this.isReadOnly != isReadOnly) {
      this.isReadOnly = isReadOnly;
      updateComponentStates();
    }
  }

  /**
   * Is the movie compressor running
   *
   * @return result
   */
  boolean isCompressionRunning() {
    return compressionState == COMPRESSION_STATE.COMPRESSION_RUNNING;
  }

  /**
   * Cancels compressing the video attachment (if it is running)
   */
  private void cancelCompressing() {
    // Resetting to UNCOMPRESSED lets the toggle button start a new run. The CANCELED failure
    // reported by the compressor is ignored in compressionFailed, so cancelling shows no error
    // dialog.
    if (isCompressionRunning()) {
      if (compression != null) {
        compression.cancel();
      }
      setCompressionState(COMPRESSION_STATE.UNCOMPRESSED);
      updateComponentStates();
      // validate button SEND considering the compression progress
      if (crmMainMaskPanelController != null) {
        crmMainMaskPanelController.validateBtnSend();
      }
    }
  }

  /**
   * Whether the panel is in read only mode
   *
   * @return read only mode
   */
  boolean isReadOnly() {
    return isReadOnly;
  }

  /**
   * Set the selected file. Rebuild the maks depending on it.
   *
   * @param file selected file (null to remove attachment)
   * @param compressState the state of compression of the selected file
   */
  void setSelectedFile(File file, COMPRESSION_STATE compressState) {
    this.selectedFile = file;
    setCompressionState(compressState);

    // The availability check answers asynchronously. Until its callback runs on the event queue,
    // compressionAvailable keeps its old value and texts are not refreshed. A null or non-movie
    // file skips the check and disables compression at once.
    if (this.compressionState == COMPRESSION_STATE.UNCOMPRESSED && isMovieFile()) {
      // Check if compression is able to proceed; an answer for a file no longer selected is dropped
      final File checkedFile = this.selectedFile;
      movieCompressor.checkForCompressionAvailable(this.selectedFile,
          compressionCheckResults -> CrmHelper.delegateToEventQueue(() -> {
            if (checkedFile != this.selectedFile) {
              return;
            }
            this.compressionAvailable =
                compressionCheckResults == MovieCompressor.CompressionCheckResults.COMPRESSION_CAN_BE_DONE;
                // The hint popup appears before the panel texts and buttons are refreshed.
                checkShowCompressionHintPopup();
            updateAll();
          }, true));
    } else {
      this.compressionAvailable = false;
      updateAll();
    }
  }

  private void updateAll() {
    String filePath = this.selectedFile != null ? this.selectedFile.getAbsolutePath() : "";
    LOGGER.info("{} set File to '{}'", this.panel.getName(), filePath);
    updateTexts();
    updateComponentStates();
  }

  /**
   * Opens the file chooser to interactively select the attachment
   */
  void openFileChooser() {
    CrmFileChooser crmFileChooser = getFileChooser();
    int status = crmFileChooser.showOpenDialog();
    // Cancelling the dialog keeps the previous attachment.
    if (status == JFileChooser.APPROVE_OPTION) {
      // uncompressed because freshly selected
      setSelectedFile(crmFileChooser.getSelectedFile(), COMPRESSION_STATE.UNCOMPRESSED);
    }
  }

  /**
   * Depending on state either starts or cancels compressing the attachment file
   */
  void toggleCompressFile() {
    // COMPRESSION_DONE does nothing here, so a compressed file is never compressed again.
    if (this.compressionState == COMPRESSION_STATE.COMPRESSION_RUNNING) {
      cancelCompressing();
    } else if (this.compressionState == COMPRESSION_STATE.UNCOMPRESSED) {
      startCompressing();
    }
  }

  /**
   * Starts compressing the selected file
   */
  private void startCompressing() {
    // The state is set to RUNNING before compress() is called, so file selection and removal are
    // disabled while the job is being set up.
    setCompressionState(COMPRESSION_STATE.COMPRESSION_RUNNING);
    updateComponentStates();
    this.compression = this.movieCompressor.compress(this.selectedFile, createCompressedFile(this.selectedFile))
        .onStart(this::compressionStart).onProgress(this::compressionProcess).onSuccess(this::compressionDone)
        .onFailure(this::compressionFailed);
  }

  /**
   * Creates a time stamped sub folder of COMPRESSED_VIDEO_DIR and returns the target file in it.
   * @param selectedFile to be compressed
   * @return the compressed file
   */
  private File createCompressedFile(File selectedFile) {
    // Seconds resolution. Two runs within the same second share one folder, and mkdirs then
    // returns false and logs a warning, but the target file is still returned.
    SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
    String subPath = dateFormat.format(new Date());
    File dir = new File(COMPRESSED_VIDEO_DIR + File.separator + subPath);
    boolean wasSuccessful = dir.mkdirs();
    if (!wasSuccessful) {
      LOGGER.warn("Failed to create a folder for compressed video: {}", dir);
    }
    // Keeps the original extension and its case, e.g. "clip.MP4" becomes "clip(compressed).MP4".
    return new File(dir, FilenameUtils.getBaseName(selectedFile.getName()) + FILENAME_SUFFIX_COMPRESSED + "."
        + FilenameUtils.getExtension(selectedFile.getName()));
  }

  /**
   * Implements the action button 'delete'
   */
  void deleteButtonAction() {
    setSelectedFile(null, COMPRESSION_STATE.UNCOMPRESSED);
  }

  /**
   * Updates all texts and labels
   */
  private void updateTexts() {
    if (isValidFile(this.selectedFile)) {
      this.panel.txtSelectedFileName.setText(this.selectedFile.getName());
      this.panel.lblFileSize.setText(formatFileSizeForLabel(this.selectedFile.length()));
    } else {
      this.panel.txtSelectedFileName.setText("");
      this.panel.lblFileSize.setText("");
    }
  }

  private String formatFileSizeForLabel(long fileSize) {
    String fileSizeText;
    // Examples: 512000 bytes gives "500 KB", 1572864 bytes gives "1.5 MB", and 12884901888 bytes
    // gives "12.0 GB". String.format uses the default locale, so the decimal separator may be a
    // comma.
    if (fileSize < ONE_MB_TO_BYTE) {
      // less than 1 MB -> we use kB
      double roundedValue = Math.round((double) fileSize / ONE_KB_TO_BYTE);
      fileSizeText = String.format("%.0f KB", roundedValue);
    } else if (fileSize >= ONE_GB_TO_BYTE * 10) {
      // more than 10 GB -> we use 1 digit only to avoid very big numbers
      double roundedValue = (double) Math.round(((double) fileSize / ONE_GB_TO_BYTE) * 10.) / 10.;
      fileSizeText = String.format("%.1f GB", roundedValue);
    } else {
      // more than 1 MB and less tha 10 GB -> we round to 1 digit
      double roundedValue = (double) Math.round(((double) fileSize / ONE_MB_TO_BYTE) * 10.) / 10.;
      fileSizeText = String.format("%.1f MB", roundedValue);
    }
    return fileSizeText;
  }

  /**
   * Updates enable/disable status of all gui elements depending on state.
   */
  private void updateComponentStates() {
    // Read-only wins over a running compression; the compress button is reset to its start icon
    // and tooltip.
    if (isReadOnly) {
      this.panel.btnSelectFile.setEnabled(false);
      this.panel.btnCompress.setEnabled(false);
      this.panel.btnCompress.setIcon(compressIconButton);
      this.panel.btnCompress.setToolTipText(TOOLTIP_DO_COMPRESS);
      this.panel.btnRemoveAttachment.setEnabled(false);
      this.panel.prgCompression.setVisible(false);
      this.panel.txtSelectedFileName.setVisible(true);


    } else if (isCompressionRunning()) {
      this.panel.btnSelectFile.setEnabled(false);
      this.panel.btnCompress.setEnabled(true);
      this.panel.btnCompress.setIcon(compressCancelIconButton);
      this.panel.btnCompress.setToolTipText(TOOLTIP_ABORT_COMPRESS);
      this.panel.btnRemoveAttachment.setEnabled(false);
      this.panel.prgCompression.setIndeterminate(true);
      this.panel.prgCompression.setString(DEFAULT_PROGRESSBAR_TEXT);
      this.panel.prgCompression.setVisible(true);
      this.panel.txtSelectedFileName.setVisible(false);
    } else {
      this.panel.btnSelectFile.setEnabled(true);
      this.panel.prgCompression.setIndeterminate(false);
      this.panel.prgCompression.setVisible(false);
      this.panel.txtSelectedFileName.setVisible(true);

      // default icon and tooltip
      this.panel.btnCompress.setIcon(compressIconButton);
      this.panel.btnCompress.setToolTipText(TOOLTIP_DO_COMPRESS);

      if (isValidFile(this.selectedFile)) {
        // compressionAvailable becomes true only through the asynchronous check, so the button
        // stays disabled until that check has answered.
        this.panel.btnCompress.setEnabled(this.compressionAvailable
            && this.compressionState == CrmAttachmentPanelController.COMPRESSION_STATE.UNCOMPRESSED);

        this.panel.btnRemoveAttachment.setEnabled(true);
      } else {
        this.panel.btnCompress.setEnabled(false);
        // Reads the label text, so updateTexts must run before this (as in updateAll) for an
        // invalid file to disable removal.
        this.panel.btnRemoveAttachment
            .setEnabled(StringUtils.isNotEmpty(this.panel.txtSelectedFileName.getText()));
      }
    }
  }

  private static boolean isValidFile(File file) {
    // Directories and files deleted since selection count as no attachment.
    return file != null && file.exists() && file.isFile();
  }

  /**
   * Checks if the selected file is a movie file
   * @return true, if the selected file is found to be a movie file
   */
  private boolean isMovieFile() {
    if (isValidFile(this.selectedFile)) {
      // A name without a dot yields "", which is not in MOVIE_FILES.
      String fileSuffix =
          StringUtils.lowerCase(StringUtils.substringAfterLast(this.selectedFile.getName(), "."));
      return MOVIE_FILES.contains(fileSuffix);
    }
    return false;
  }

  /**
   * If a movie file was selected, check if compression is available, warn user if it is not possible
   */
  private void checkShowCompressionHintPopup() {
    if (!this.compressionAvailable) {
      TestableJOptionPane.showMessageDialog(
          BUNDLE.getString("Crm.Compression.notPossibleToCompressFile"),
          CrmMainTabPanelController.CRM_POPUP_TITLE, JOptionPane.INFORMATION_MESSAGE, compressIconPopup);
    } else if (this.selectedFile.length() >= 200 * ONE_MB_TO_BYTE) {
      TestableJOptionPane.showMessageDialog(BUNDLE.getString("Crm.hintBigMovieFileUseCompression"),
          CrmMainTabPanelController.CRM_POPUP_TITLE, JOptionPane.INFORMATION_MESSAGE, compressIconPopup);
    }
  }

  private void setCompressionState(COMPRESSION_STATE compressionState) {
    // Setting the same state again neither changes anything nor revalidates the send button.
    if (this.compressionState == compressionState) {
      return;
    }
    this.compressionState = compressionState;
    // validate button SEND considering the compression progress
    if (crmMainMaskPanelController != null) {
      CrmHelper.delegateToEventQueue(() -> crmMainMaskPanelController.validateBtnSend(), true);
    }
  }

  private void compressionStart() {
    // do nothing
  }

  void compressionProcess(int process, long estimatedTimeMs) {
    final String estimatedTime = formatEstimatedTime(estimatedTimeMs);
    CrmHelper.delegateToEventQueue(() -> {
      // Checked on the event thread, so progress arriving after a cancel is dropped. Values
      // outside 0..100 are ignored.
      if (this.compressionState == COMPRESSION_STATE.COMPRESSION_RUNNING && process >= 0 && process <= 100) {
        LOGGER.trace("Set compression progress={}, estimatedTimeMs={}, estimatedTime={}", process,
            estimatedTimeMs, estimatedTime);
        String message;
        // formatEstimatedTime returns null for 0, so only positive estimates are put into the
        // message.
        if (estimatedTimeMs > 0) {
          message = String.format(BUNDLE.getString("Crm.Compression.progress"), estimatedTime);
        } else {
          message = String.format(BUNDLE.getString("Crm.CompressionIsRunning"), "...");
        }
        panel.prgCompression.setString(message);
        panel.prgCompression.setValue(process);
        panel.prgCompression.setIndeterminate(false);
      }
    }, true);
  }

  void compressionDone(File file) {
    // Replaces the attachment with the compressed output. Because the state is COMPRESSION_DONE,
    // no new availability check runs and compression stays disabled.
    CrmHelper.delegateToEventQueue(() -> setSelectedFile(file, COMPRESSION_STATE.COMPRESSION_DONE), true);
  }

  void compressionFailed(Compression.FailureCode failureCode, String errorMessage) {
    // Cancellation has already reset the state in cancelCompressing.
    if (failureCode != Compression.FailureCode.CANCELED) {
      CrmHelper.delegateToEventQueue(() -> {
        TestableJOptionPane.showMessageDialog(COMPRESSION_FAILED_COMMON, COMPRESSION_FAILED_TITLE,
            JOptionPane.ERROR_MESSAGE);

        // set the compression state and update components explicitly to
        // avoid getting the failed file reference into selectedFile
        setCompressionState(COMPRESSION_STATE.UNCOMPRESSED);
        updateComponentStates();
      }, true);
    }
  }

  /**
   * Format as estimated time in format hh:mm:ss
   *
   * @param estimatedTime estimated time in milliseconds
   * @return the formatted time
   */
  private String formatEstimatedTime(long estimatedTime) {
    // Example: 3725400 ms rounds to 3725 s and gives "01:02:05". Hours do not wrap at 24.
    if (estimatedTime == 0) {
      return null;
    }
    long secondBasis = Math.round(estimatedTime / 1000.);
    long minuteBasis = secondBasis / 60;
    long hours = minuteBasis / 60;
    long minutes = minuteBasis - hours * 60;
    long seconds = secondBasis - minuteBasis * 60;
    NumberFormat format = new DecimalFormat("00");
    return format.format(hours) + ":" + format.format(minutes) + ":" + format.format(seconds);
  }

  /**
   * Gets the reused file chooser
   *
   * @return file chooser
   */
  private CrmFileChooser getFileChooser() {
    // Created on first use, then reused for every later dialog.
    if (this.fileChooser == null) {
      this.fileChooser = new CrmFileChooser();
    }
    return this.fileChooser;
  }
}
