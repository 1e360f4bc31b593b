package com.valsato.beds.service.crmclient.report.impl;

import com.valsato.beds.service.crmclient.api.AttachmentApi;
import com.valsato.beds.service.crmclient.api.TokenApi;
import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.service.crmclient.exception.ErrorResponseException;
import com.valsato.beds.service.crmclient.model.ModelAttachment;
import com.valsato.beds.service.crmclient.model.ModelErrorResponse;
import com.valsato.beds.service.crmclient.model.ModelTokenResponse;
import com.valsato.beds.service.crmclient.report.api.CrmReportAttachmentController;
import com.valsato.beds.service.crmclient.report.api.CrmReportAttachmentListener;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.squareup.okhttp.Call;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CrmReportAttachmentControllerImpl encapsulates the eBike CRM part concerning attachment uploads. The
 * implementation covers:
 * <p>
 * <ol>
 * <li>calls to attachment-API.
 * <li>uploading of files to Azure storage.
 * </ol>
 * </p>
 */
public class CrmAttachmentControllerImpl implements CrmReportAttachmentController {

  /** The Constant LOGGER. */
  private static final Logger LOGGER = LoggerFactory.getLogger(CrmAttachmentControllerImpl.class);

  /** The crm report attachment api. */
  private AttachmentApi crmReportAttachmentApi;

  /** The crm report token api. */
  private TokenApi crmReportTokenApi;

  /** The crm report attachment listener. */
  private CrmReportAttachmentListener crmReportAttachmentListener;

  /** The current crm call. */
  private Call currentCrmCall;

  /** The task future. */
  private Future<?> taskFuture;

  /**
   * The abort status of the upload. Will be checked and the return of sub routines before any action or call to a
   * listener.
   */
  private AtomicBoolean abortAttachmentUpload = new AtomicBoolean(false);

  /** The Azure Util class, encapsulates all actions concerning the Azure storage, like splitting and transferring. */
  private AzureUploadManager azureUploadMgr;

  /**
   * Instantiates a new crm report attachment controller implementation.
   */
  public CrmAttachmentControllerImpl() {

    // Field initializers, including the executor declared further down, run before this body, so
    // abortAttachmentUpload already exists when init hands it to the AzureUploadManager.
    init(ApiClient.getInstance());

  }

  /** The Constant UNIDENTIFIED_SERVER_RESPONSE. */
  private static final String UNIDENTIFIED_SERVER_RESPONSE = "Unidentified server response!";

  /** The executor for the upload task. Allows only one task to run at a time. */
  private ScheduledExecutorService attachmentUploadExecutor = Executors.newSingleThreadScheduledExecutor(
      new BasicThreadFactory.Builder().namingPattern("AttachmentUploadExecutor-%d").build());

  /**
   * Instantiates a new crm report attachment controller implementation with a given apiClient.
   *
   * @param apiClient
   *          the api client
   */
  public CrmAttachmentControllerImpl(ApiClient apiClient) {

    // Same as the no-argument constructor, but takes the given client instead of
    // ApiClient.getInstance().
    init(apiClient);

  }

  /**
   * builds API-Classes for the eBike-Backend communication, initializes AzureUploadManager for upload to Azure.
   *
   * @param apiClient
   *          the API-client used to build all needed API-handles
   */
  private void init(ApiClient apiClient) {

    // Both API handles share the one apiClient, so they use the same server settings.
    this.crmReportAttachmentApi = new AttachmentApi(apiClient);
    this.crmReportTokenApi = new TokenApi(apiClient);
    // The manager receives the same AtomicBoolean instance as this controller. Setting it in
    // cancelAttachmentUpload is therefore also seen during splitting and transfer, not only
    // between the REST calls here.
    this.azureUploadMgr = new AzureUploadManager(abortAttachmentUpload, apiClient.parseServerUrl("azure_server",
        "https://crm-storage.example/crm/"));
  }

  /**
   * starts a new task to upload a list of attachments to the eBike Backend in a single thread.
   *
   * @param attachments
   *          The list of files (attachments) to upload to the backend.
   * @param caseNumber
   *          The case number the attachments are associated with.
   * @param pcToolLanguage
   *          The currently selected language.
   * @param attachmentListener
   *          The listener which will be given back via callbacks provided in the listener.
   * @return true, if execution was started successfully, false otherwise.
   */
  @Override
  public boolean uploadAttachments(List<File> attachments, String caseNumber, String pcToolLanguage,
      CrmReportAttachmentListener attachmentListener) {

    // Only one upload may run at a time. A null future (never started) or a done future (finished,
    // failed or cancelled) lets a new task through. A rejected request gets no listener callback,
    // only false.
    if ((taskFuture != null) && !taskFuture.isDone()) {
      LOGGER.trace("rejecting new task to upload, an upload task is still running");
      return false;
    }
    enqueueUploadTask(attachments, caseNumber, pcToolLanguage, attachmentListener);
    return true;

  }

  /**
   * enqueues a task to upload a list of attachments to the eBike Backend.
   *
   * @param attachments
   *          The list of files (attachments) to upload to the backend.
   * @param caseNumber
   *          The case number the attachments are associated with.
   * @param pcToolLanguage
   *          The currently selected language.
   * @param attachmentListener
   *          The listener which will be given back via callbacks provided in the listener.
   */
  private void enqueueUploadTask(List<File> attachments, String caseNumber, String pcToolLanguage,
      CrmReportAttachmentListener attachmentListener) {

    // The listener field and the abort reset are set inside the task, not at submit time. So they
    // change only when this task actually starts on the single executor thread, and a cancel that
    // arrives before then is cleared by the reset.
    taskFuture = attachmentUploadExecutor.submit(() -> {

      // remember listener, needed for callbacks.
      crmReportAttachmentListener = attachmentListener;
      // set the abortAttachmentUpload flag to false in case it was set to true before
      abortAttachmentUpload.set(false);
      // A null list reports onUploadFailure. An empty list skips the loop and triggers no listener
      // call at all, because the flag was just reset.
      if (attachments == null) {
        LOGGER.debug("no attachments to upload.");
        crmReportAttachmentListener.onUploadFailure();
        return;
      }
      // Only ErrorResponseException and ApiException lead to a listener callback. Any other
      // exception ends the task and is kept only in taskFuture.
      try {
        // execute the upload process
        uploadFiles(attachments, caseNumber, pcToolLanguage);
      } catch (ErrorResponseException ex) {
        handleErrorResponseException(ex);
      } catch (ApiException ex) {
        handleApiException(ex);
      } finally {
        // Runs after success and after both handled failures. Both handlers stay silent while the
        // flag is set, so a cancelled run ends with onCancelSuccess as its only final callback.
        if (abortAttachmentUpload.get()) {
          attachmentListener.onCancelSuccess();
        }
      }
    });
  }

  /**
   * Converts an {@link ErrorResponseException}, which contains the error code and message from the server and the
   * local file which wasn't uploaded, into the appropriate action, depending on the abort status of the whole upload.
   *
   * @param ex
   *          the ErrorResponseException to create a proper behavior on, for details see {@link ErrorResponseException}
   */
  private void handleErrorResponseException(ErrorResponseException ex) {
    // Because the exception leaves the loop in uploadFiles, the files after the failing one are
    // never attempted.
    LOGGER.error("Attempt to upload file failed, aborting whole upload process", ex);
    if (!abortAttachmentUpload.get()) {
      // The file from the exception lets the listener name which attachment the server rejected.
      crmReportAttachmentListener.onUploadAttachmentError(ex.getErrorCodeValue(), ex.getErrorMessage(), ex.getFile());
    }
  }

  /**
   * Converts an {@link ApiException}, which contains a readable reason for the error from the application, into the
   * appropriate action, depending on the abort status of the whole upload.
   *
   * @param ex
   *          the ApiException to create a proper behavior on, for details see {@link ApiException}
   */
  private void handleApiException(ApiException ex) {
    // While aborting, even the log entry is skipped. The failure is treated as a consequence of
    // the cancel.
    if (!abortAttachmentUpload.get()) {
      LOGGER.error("Server Error!", ex);
      crmReportAttachmentListener.onUploadFailure();
    }
  }


  /**
   * cancels the upload requests.
   */
  @Override
  public void cancelAttachmentUpload() {
    LOGGER.info("User canceled upload process...");
    // The flag is set before the HTTP call is cancelled. Whatever the interrupted step returns or
    // throws is then handled with the abort already visible, and the failure callbacks are
    // suppressed.
    abortAttachmentUpload.set(true);
    // Null until the first REST call of any upload has been created. After that it refers to the
    // most recent call, which may already be complete.
    if (currentCrmCall != null) {
      currentCrmCall.cancel();
    }
  }

  /**
   * makes a call to get a SAS-Token for a certain attachment. If the call returns succesfully the returned
   * ModelTokenResponse will returned.
   *
   * @param attachmentKey
   *          the attachmentKey used to request the token.
   * @param file
   *          the file to upload, only used for error-progression, if the call fails.
   * @param pcToolLanguage
   *          the language required to request a token
   * @return the modelTokenResponse if the request was successful, null if the upload was aborted
   * @throws ErrorResponseException
   *           Thrown if the call RETURNS errors and the return code and message could be converted. Contains the data
   *           to create the correct listener-calls with the callbacks provided by the listener.
   * @throws ApiException
   *           if the call to the backend couldn't be processed.
   */
  private ModelTokenResponse getSasToken(String attachmentKey, File file, String pcToolLanguage)
      throws ErrorResponseException, ApiException {
    // Returns null when aborted. The next step in uploadFiles dereferences that result, which ends
    // in the NullPointerException catch there.
    if (!abortAttachmentUpload.get()) {
      // The key comes from the POST response. Without it no token can be requested, so the whole
      // upload stops.
      if (StringUtils.isBlank(attachmentKey)) {
        LOGGER.error("Received no attachmentKey! Aborting upload");
        throw new ApiException("Received no attachmentKey!");
      }
      Object response;
      LOGGER.info("Creating call for GETSAS-Attachment ");
      // The call is stored before it is executed, so cancelAttachmentUpload can cancel it while
      // executeAndWait blocks this thread.
      currentCrmCall = crmReportTokenApi.createGetTokenForAttachmentKeyCall(attachmentKey, pcToolLanguage);
      LOGGER.info("Executing call for GETSAS-Attachment ");
      response = crmReportTokenApi.executeAndWait(currentCrmCall);
      LOGGER.info("GETSAS call RETURNED: {}", response);
      if (response instanceof ModelTokenResponse) {
        LOGGER.info("Successful returned ModelTokenResponse");
        return (ModelTokenResponse) response;
      } else if (response instanceof ModelErrorResponse) {
        // handleModelErrorResponse always throws, so the exception below is reached only for other
        // types, including null.
        handleModelErrorResponse(file, response);
      }
      throw new ApiException(UNIDENTIFIED_SERVER_RESPONSE);
    }
    return null;
  }

  /**
   * makes a PATCH-call to update a certain attachment. If the call returns succesfully the returned String will be
   * returned.
   *
   * @param modelAttachment
   *          The Model Attachment to update via PATCH.
   * @param file
   *          The file to upload, only used for error-progression, if the call fails.
   * @param pcToolLanguage
   *          The language used by the call, passed to provide language headers.
   * @return the response string returned from the call in case it was successful, null if the upload was aborted.
   * @throws ApiException
   *           if the call to the backend couldn't be processed.
   * @throws ErrorResponseException
   *           Thrown if the call RETURNS errors and the return code and message could be converted. Contains the data
   *           to create the correct listener-calls with the callbacks provided by the listener.
   *
   */
  private String patchAttachment(ModelAttachment modelAttachment, File file, String pcToolLanguage)
      throws ApiException, ErrorResponseException {

    if (!abortAttachmentUpload.get()) {
      Object updateAttachmentResponse;
      LOGGER.info("Creating call for PATCH-Attachment");
      currentCrmCall = crmReportAttachmentApi.createUpdateAttachmentCall(modelAttachment, null, null, pcToolLanguage);
      LOGGER.info("Executing call for PATCH-Attachment");
      updateAttachmentResponse = crmReportAttachmentApi.updateAttachmentAndWait(currentCrmCall);
      LOGGER.info("PATCH-Attachment call RETURNED: {}", updateAttachmentResponse);
      // The caller ignores the returned String. Only the type check and the error conversion
      // matter for the flow.
      return handleModelAttachmentResponse(file, updateAttachmentResponse, String.class);
    }
    return null;
  }

  /**
   * makes a POST-call to create a certain attachment and returns. If the call returns succesfully the newly created
   * modelAttachment will returned.
   *
   * @param modelAttachment
   *          the modelAttachment to create in the backend
   * @param file
   *          the file to upload, only used for error-progression, if the call fails.
   * @param pcToolLanguage
   *          the language passed to the call to provide language headers
   * @return the model attachment returned from the call in case it was successful, null if the upload was aborted
   * @throws ErrorResponseException
   *           Thrown if the call RETURNS errors and the return code and message could be converted. Contains the data
   *           to create the correct listener-calls with the callbacks provided by the listener.
   * @throws ApiException
   *           if the call to the backend couldn't be processed.
   */
  private ModelAttachment postAttachment(ModelAttachment modelAttachment, File file, String pcToolLanguage)
      throws ApiException, ErrorResponseException {
    if (!abortAttachmentUpload.get()) {
      Object postAttachmentResponse = null;
      LOGGER.info("Creating call for POST-Attachment");
      currentCrmCall = crmReportAttachmentApi.createAttachmentCall(modelAttachment, null, null, pcToolLanguage);
      LOGGER.info("Executing call for POST-Attachment");
      postAttachmentResponse = crmReportAttachmentApi.postAttachmentAndWait(currentCrmCall);
      LOGGER.info("POST-Attachment call RETURNED: {}", postAttachmentResponse);
      // The returned model replaces the locally built one in uploadFiles, and its attachment key
      // is used for the token request.
      return handleModelAttachmentResponse(file, postAttachmentResponse, ModelAttachment.class);
    }
    return null;
  }

  /**
   * Checks, if the server returned the expected ModelClass, either the given expectedServerResponseSuccessModel or
   * {@link com.valsato.beds.service.crmclient.model.ModelErrorResponse}, and either returns the expected Model
   * class or throws an exception.
   *
   * @param <T>
   *          The casted class of the returned (expected) model of the caller.
   * @param file
   *          the file to upload, only used for error-progression, if the call fails.
   * @param serverResponse
   *          The object returned by the backend.
   * @param expectedServerResponseSuccessModel
   *          the model the given serverResponse should be handled as.
   * @return the serverResponse as the type set by the expectedServerResponseSuccessModel class, if the type check
   *         succeeds.
   * @throws ErrorResponseException
   *           thrown by the handling of the ModelErrorResponse if the server returned an error.
   * @throws ApiException
   *           Thrown if the serverResponse is neither the expected model nor an error model.
   */
  private <T> T handleModelAttachmentResponse(File file, Object serverResponse,
      Class<T> expectedServerResponseSuccessModel) throws ErrorResponseException, ApiException {

    // isInstance is false for null, so a null response falls through to the unidentified-response
    // exception.
    if (expectedServerResponseSuccessModel.isInstance(serverResponse)) {
      LOGGER.info("Successful returned {}", serverResponse);
      return expectedServerResponseSuccessModel.cast(serverResponse);
    } else if (serverResponse instanceof ModelErrorResponse) {
      handleModelErrorResponse(file, serverResponse);
    }
    throw new ApiException(UNIDENTIFIED_SERVER_RESPONSE);
  }

  /**
   * handles the Error Response Model from an attachments-call from the eBike Backend, converts it to an
   * {@link ErrorResponseException} to be caught by the uppler levels of the calling methods to finally inform a listener
   * via its given callbacks.
   *
   * @param file
   *          the file which to upload, used by the {@link ErrorResponseException} to create the appropriate data for
   *          the listener.
   * @param resp
   *          The server Response to handle
   * @throws ErrorResponseException
   *           the ErrorResponseException containing the data returned from the server plus data from the application
   *           required to create the correct progression for the listener to give the user an error depending on the
   *           error-code/message.
   */
  private void handleModelErrorResponse(File file, Object resp) throws ErrorResponseException {
    ModelErrorResponse error = (ModelErrorResponse) resp;
    LOGGER.info("Server returned error: {} ", error);
    // Carries the server's code and message plus the local file, which is all
    // handleErrorResponseException passes to the listener.
    throw new ErrorResponseException(error.getErrorCode().getValue(), error.getErrorMessage(), file);
  }

  /**
   * creates a modelAttachment (used internally to upload files) using the given file and caseNumber.
   *
   * @param file
   *          the file to upload the returned modelAttachment is build for.
   * @param caseNumber
   *          The case number the attachment is supposed to be associated with.
   * @return a newly created Modelattachment, ready to be posted to a call via API.
   */
  private ModelAttachment createModelAttachment(File file, String caseNumber) {
    ModelAttachment modelAttachment = new ModelAttachment();
    modelAttachment.setFileName(file.getName());
    modelAttachment.setCaseNumber(caseNumber);
    modelAttachment.setStatus(ModelAttachment.StatusEnum.UPLOADPENDING);
    // Integer division truncates toward zero. 1023 bytes gives 0 KB and 2047 bytes gives 1 KB. A
    // file that does not exist has length 0 and is reported as 0.
    modelAttachment.setFileSize(new BigDecimal(file.length() / 1024));
    LOGGER.info(
        "Created ModelAttachment: Filename: {}, casenumber: {}, Status: {}, Filesize in KB: {}",
        modelAttachment.getFileName(), modelAttachment.getCaseNumber(), modelAttachment.getStatus(),
        modelAttachment.getFileSize());
    return modelAttachment;
  }

  /**
   * gets an Azure URI (built with the Service URI and the provided SAS Token, transfers a given file to Azure storage
   * using the built URI and provided AttachmentKey.
   *
   * @param modelToken
   *          The Token Response Model containing a SAS-Token required for the upload to Azure storage
   * @param file
   *          the file to transfer to the storage
   * @param modelAttachment
   *          The attachmentmodel used for the given file, used here to retrieve the attachment key required for the URI
   *          and later enriched with the correct status code to abort the process
   * @return the modelAttachment used for the file with updated status
   * @throws ApiException
   *           if the SASToken provided in the modelToken is empty
   */
  private ModelAttachment uploadAzure(ModelTokenResponse modelToken, File file, ModelAttachment modelAttachment)
      throws ApiException {

    // The abort check comes before modelToken is touched, so a null token from an aborted
    // getSasToken is never dereferenced.
    if (!abortAttachmentUpload.get()) {
      if (StringUtils.isBlank(modelToken.getSasToken())) {
        LOGGER.error("Received no SASToken! Aborting upload");
        throw new ApiException("Received no SASToken!");
      }
      URI uri = null;
      // Marked failed before the transfer, so it stays UPLOADFAILED unless splitFileAndUpload
      // changes it. Any exception caught below therefore leaves it failed.
      modelAttachment.setStatus(ModelAttachment.StatusEnum.UPLOADFAILED);
      try {
        uri = azureUploadMgr.buildAzureUploadUrl(modelToken.getSasToken(), modelAttachment.getAttachmentKey());
        LOGGER.info("Using URL {} to upload to crm.", uri);
        azureUploadMgr.splitFileAndUpload(new CloudBlockBlob(uri), file, modelAttachment, crmReportAttachmentListener);
      } catch (URISyntaxException ex) {
        LOGGER.error("Received wrong SAS-URI!", ex);
      } catch (StorageException ex) {
        LOGGER.error("Could not access storage at {}!", uri, ex);
      } catch (FileNotFoundException ex) {
        LOGGER.error("File to upload not found!", ex);
      } catch (IOException ex) {
        LOGGER.error("Error while accessing file to upload", ex);
      }
      return modelAttachment;
    }
    // When aborted, the attachment is returned unchanged and nothing is transferred.
    return modelAttachment;
  }

  /**
   * uploads a list of files passed by the given List<File> attachments to the backend, the list entries will be
   * uploaded successively (i.e. no parallel threads). Before the upload the each file creates a new POST to add the
   * metadata of the file to the attachments backend-container and receives a corresponding AttachmentKey. After that an
   * SAS URI is requested to transfer the actual file to the Azure storage. If this is successful, the SAS URI is no
   * longer needed and an PATCH-call is issued which will finish the upload indicated by the state-enum of the
   * attachments-model.
   *
   * @param attachments
   *          the list of files to upload to the backend.
   * @param caseNumber
   *          The case number the attachment is associated with.
   * @param pcToolLanguage
   *          The language passed to the call to create language headers
   * @throws ErrorResponseException
   *           An exception thrown by the above called handle-methods, if the server returns an error in at least one of
   *           the three calls. Caught by the upload task to inform the user about the failed file upload; the
   *           remaining files are skipped.
   * @throws ApiException
   *           An exception thrown by the above called handle-methods, if the server returned data cannot be put in the
   *           executed context, or if the upload of a file failed.
   */
  private void uploadFiles(List<File> attachments, String caseNumber, String pcToolLanguage)
      throws ErrorResponseException, ApiException {

    // Files are handled one after another in list order. After an abort the loop still runs
    // through the remaining entries but does nothing for them.
    for (File file : attachments) {
      if (!abortAttachmentUpload.get()) {
        try {
          // The order is fixed. POST supplies the attachment key, the key is needed for the SAS
          // token, the token is needed for the Azure URI, and the PATCH reports the resulting
          // status.
          ModelAttachment modelAttachment = createModelAttachment(file, caseNumber);
          modelAttachment = postAttachment(modelAttachment, file, pcToolLanguage);
          ModelTokenResponse token = getSasToken(modelAttachment.getAttachmentKey(), file, pcToolLanguage);
          modelAttachment = uploadAzure(token, file, modelAttachment);
          // The PATCH is sent even when the transfer failed, so the backend learns the final
          // status, UPLOADFINISHED or UPLOADFAILED, before the run stops.
          patchAttachment(modelAttachment, file, pcToolLanguage);
          callListenersUploadResult(file, modelAttachment);
        } catch (NullPointerException e) {
          LOGGER.warn("Model Attachment hasn't been correctly created", e);
          throw new ApiException("APIException caused by NullPointerException in the Model Attachment");
        }
      }

    }
  }

  /**
   * makes the appropriate calls to the listener, depending on the status of the modelAttachment and the abort
   * attachment upload flag.
   *
   * @param file
   *          corresponds to the current file being processed.
   * @param modelAttachment
   *          the modelAttachment with the current upload status.
   * @throws ApiException
   *           if the modelAttachment status is set to failed. The process needs to be stopped in case multiple files
   *           are going to be uploaded, so the ApiException is thrown to inform the uppler level that the process
   *           needs to be stopped here.
   */
  private void callListenersUploadResult(File file, ModelAttachment modelAttachment) throws ApiException {

    if (!abortAttachmentUpload.get()) {
      // Any status other than UPLOADFINISHED or UPLOADFAILED gives no callback and the loop moves
      // on to the next file.
      if (modelAttachment.getStatus() == ModelAttachment.StatusEnum.UPLOADFINISHED) {
        crmReportAttachmentListener.onUploadAttachmentSuccess(file);
      }
      // Throwing here stops the loop. The files after a failed transfer are not attempted.
      if (modelAttachment.getStatus() == ModelAttachment.StatusEnum.UPLOADFAILED) {
        throw new ApiException("Upload to Azure failed. The whole Upload process will be stopped now.");
      }
    }

  }
}
