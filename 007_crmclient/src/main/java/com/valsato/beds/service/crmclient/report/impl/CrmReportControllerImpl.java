package com.valsato.beds.service.crmclient.report.impl;

import com.valsato.beds.service.crmclient.api.ReportApi;
import com.valsato.beds.service.crmclient.api.ReportAreYouAliveApi;
import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.service.crmclient.model.ModelAliveResponse;
import com.valsato.beds.service.crmclient.report.api.CrmReportAliveServerListener;
import com.valsato.beds.service.crmclient.report.api.CrmReportController;
import com.valsato.beds.service.crmclient.report.api.CrmReportServerListener;
import com.valsato.beds.service.crmclient.xml.EBikeCRMType;
import com.valsato.beds.service.crmclient.xml.ObjectFactory;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.utils.UnMarshalJAXB;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.squareup.okhttp.Call;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CrmReportControllerImpl encapsulates sending reports and retrieving data from eBike CRM server. it uses the
 * IsAlive functionality of the eBike CRM service to probe availability.<br>
 * <br>
 * The implementation covers:
 * <ol>
 * <li>calls to eBike CRM are only done to API
 * <li>converting parameter model into JAXB EBikeCRMType and into a temporary xml file for sending via HTTP
 * <li>starts async calls to API and gives result objects back to the callers using the give callback listeners
 * <li>encapsulates logging of the call
 * <li>formatting of nullable server response attributes for displaying
 * </ol>
 */
public class CrmReportControllerImpl implements CrmReportController {

  /** The global settings property name to enable logging all reports to xml files in the logs folder. */
  private static final String CRM_PROPERTY_LOGGING_ENABLED = "CrmReport_logging";

  /** input format used to convert the scheduled datetime of a running crm server. */
  private static final String ALIVE_SCHEDULED_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ssX";

  /** eBike DART2 enviroment variable DART2_HOME. */
  private static final String DART2_HOME_PATH = System.getenv("DART2_HOME");

  /** eBike DART2 logs folder below DART2_HOME. */
  private static final String EXTERNAL_MANUAL_PATH = DART2_HOME_PATH + "\\logs\\";

  /** The Constant LOGGER. */
  private static final Logger LOGGER = LoggerFactory.getLogger(CrmReportControllerImpl.class);

  /** the marshaling helper is used to store crm xml in a file and also to log the crm xml files to logs-folder. */
  private final UnMarshalJAXB marshallingHelper = new UnMarshalJAXB();

  /** The API for crm report. */
  private final ReportApi crmReportApi;

  /** The API for alive get requests. */
  private final ReportAreYouAliveApi crmReportAliveApi;

  /** The current report post call is used to be able to cancel on user interaction. */
  private Call currentReportPostCall;

  /**
   * Instantiates a new crm report controller implementation.
   */
  public CrmReportControllerImpl() {

    // reset runs before getInstance, so both APIs are built on the instance obtained afterwards.
    // The constructor taking an ApiClient skips the reset.
    ApiClient.reset();
    crmReportApi = new ReportApi(ApiClient.getInstance());
    crmReportAliveApi = new ReportAreYouAliveApi(ApiClient.getInstance());
  }

  /**
   * Instantiates a new crm report controller implementation.
   *
   * @param apiClient
   *          the api client
   */
  public CrmReportControllerImpl(ApiClient apiClient) {

    crmReportApi = new ReportApi(apiClient);
    crmReportAliveApi = new ReportAreYouAliveApi(apiClient);
  }

  /**
   * starts asynchronous call to crm server to send a report.<br>
   * <br>
   * <ol>
   * <li>logs report when crm logging is enabled in the global settings
   * <li>calls crm alive call
   * <li>marshalling of crm eBike type to xml
   * <li>sending report to crm server
   * </ol>
   *
   * @param ebikeCrmType
   *          the EBikeCRMType containing all crm relevant data
   * @param pcToolLanguage
   *          the local currently used by DART2
   * @param caseNr
   *          the crm case number or null
   * @param crmReportAliveServerListener
   *          the crm report alive listener
   * @param crmReportServerListener
   *          the crm report listener
   */
  @Override
  public synchronized void sendReport(EBikeCRMType ebikeCrmType, String pcToolLanguage, String caseNr,
      CrmReportAliveServerListener crmReportAliveServerListener, CrmReportServerListener crmReportServerListener) {

    // 1.
    logFile(ebikeCrmType);
    // 2.
    if (isCrmServerAvailable(crmReportAliveServerListener)) {
      // The report log is written before the alive check, so it is kept even when the server is
      // unavailable. Marshalling and the post happen only if the alive check passed.
      LOGGER.trace("post async call to crm server ...");
      // model class will be marshalled to xml
      currentReportPostCall = crmReportApi.reportPostAsync(pcToolLanguage, ebikeCrmType, marshallToFile(ebikeCrmType),
          caseNr, new ReportCallback(crmReportServerListener));
      // callback listener is called on success or error
    }
  }

  /**
   * converts the jaxb EBikeCRMType to a temporary xml file by marshalling it to the temporary file.
   *
   * @param data
   *          the EBikeCRMType
   * @return temporary xml file corresponding to the EBikeCRMType, null if the file could not be created
   */
  private File marshallToFile(EBikeCRMType data) {

    File tempFile;
    try {
      LOGGER.trace("marshalling EBikeCRMType to File ...");
      // createTempFile adds its own unique part to the prefix, so two reports in the same
      // millisecond still get separate files.
      tempFile = File.createTempFile("tmp_crm_" + System.currentTimeMillis(), ".xml"); // create temporary xml file
      // cleanup when the JVM exits
      tempFile.deleteOnExit();

      marshallEBikeCRMTypeToFile(data, tempFile); // marshalling
    } catch (IOException ex) {
      LOGGER.error("Error creating File for Crm", ex);
      return null;
    }
    return tempFile;
  }

  /**
   * marshals JAXB object to a file.
   *
   * @param data
   *          the EBikeCRMType
   * @param file
   *          the file
   */
  private void marshallEBikeCRMTypeToFile(final EBikeCRMType data, final File file) {

    final JAXBElement<EBikeCRMType> root = new ObjectFactory().createEbike(data);
    // The schema is read from the classpath again on every marshalling, both for the report file
    // and for the log file.
    marshallingHelper.marshallToFile(new EBikeCRMType(), root, file,
        marshallingHelper.getSchema(getClass().getClassLoader().getResourceAsStream(
            "com/valsato/beds/service/crmclient/report/xsd/eBike_CRM_Schema.xsd")));
  }

  /**
   * creates a report log file.
   *
   * @param data
   *          the EBikeCRMType
   */
  private void logFile(EBikeCRMType data) {

    // The log file name is built from report date and time. This assumes getReportDate and
    // getReportTime are set whenever logging is enabled.
    if (isCrmLoggingEnabled()) {
      LOGGER.trace("Logging crm xml...");
      // read report date and time from crm type
      OffsetTime calendarTime = data.getReportTime();
      LocalDate calendarDate = data.getReportDate();
      // time and date formate templates
      DateTimeFormatter formatterTime = DateTimeFormatter.ofPattern("hh-mm-ss");
      DateTimeFormatter formatterDate = DateTimeFormatter.ofPattern("yyyy-MM-dd");
      String filename = EXTERNAL_MANUAL_PATH + "Crm_Report_" + calendarDate.format(formatterDate) + "_"
          + calendarTime.format(formatterTime) + ".xml";
      // store xml in file
      marshallEBikeCRMTypeToFile(data, new File(filename));
    }
  }

  /**
   * Checks if crm xml logging is enabled in dart2 global configuration.<br>
   * <br>
   * Default value on read failure : <code>false</code>.
   *
   * @return <code>true</code>, if is crm logging enabled, <code>false</code> otherwise
   */
  private boolean isCrmLoggingEnabled() {

    // Stays false when the property is missing. Only ConfigurationNotFoundException is caught
    // here.
    boolean res = false;
    try {
      res = SettingsProxy.getInstance().getGlobalSettings().getBoolean(CRM_PROPERTY_LOGGING_ENABLED);
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.info("Property for logging crm not set. Using default.", ex);
    }
    return res;
  }

  /**
   * converts property "scheduled" of ModelAliveResponse to a string of DART2 date and time in current locale format.
   *
   * @param timeAvailableAgain
   *          the time available again, format {@link CrmReportControllerImpl#ALIVE_SCHEDULED_DATETIME_FORMAT}
   * @return current locale formatted date-time, null if the input is null or cannot be parsed
   */
  private String convertToLocalDateTime(String timeAvailableAgain) {

    SimpleDateFormat dateTimeFormatCrmServer;
    // A new SimpleDateFormat per call, because instances of that class must not be shared across
    // threads. X accepts zones written as Z, +02, +0200 or +02:00.
    dateTimeFormatCrmServer = new SimpleDateFormat(ALIVE_SCHEDULED_DATETIME_FORMAT);
    try {
      if (timeAvailableAgain == null) {
        return null;
      }

      // parse reads from the start of the text and may stop before its end, so text after the
      // seconds and zone is ignored.
      final Date parsedUtcDateTime = dateTimeFormatCrmServer.parse(timeAvailableAgain);// convert to date object

      // format date and time for displaying to current locale format
      return I18NDateTimesFormats.formatDateByCurrentLocale(parsedUtcDateTime) + " "
          + I18NDateTimesFormats.formatTimeByLocale(parsedUtcDateTime, I18NUtil.getLocale());
    } catch (ParseException ex) {
      LOGGER.error("Could not parse time: {}. Expected format: {}",
          new Object[] { timeAvailableAgain, ALIVE_SCHEDULED_DATETIME_FORMAT, ex });
      return null;
    }
  }

  /**
   * calls crm alive service.<br>
   * <br>
   * <ol>
   * <li>is called synchronously and waits for response
   * <li>called calls <code>listener</code> methods on server available or not
   * </ol>
   *
   * @param listener
   *          the crm alive server listener
   * @return <code>true</code>, if the crm server is available, <code>false</code> otherwise
   */
  @Override
  public boolean isCrmServerAvailable(CrmReportAliveServerListener listener) {

    try {
      // Blocks the calling thread until the alive service answers. Inside sendReport the report is
      // posted only after this returns true.
      Object resp = crmReportAliveApi.getAliveAndWait();

      if (resp == null) {
        LOGGER.error("Response for alive-get is null. Alive-Service not running.");
        // The third argument is false here because the alive service itself did not answer, unlike
        // the true passed when it answered.
        listener.onServerNotReachable(null, null, false);
        return false;
      }
      if (!(resp instanceof ModelAliveResponse)) {
        // connection to alive service succeed but server returned error string instead an ModelAlive
        if (resp instanceof String) {
          String additionalErrormessage = (String) resp;
          LOGGER.info("Alive-Service is running but returned {}", additionalErrormessage);
          // format server error message
          listener.onServerNotReachable(additionalErrormessage, null, true);
        }
        // A response that is neither a ModelAliveResponse nor a String returns false without any
        // listener call.
        return false;
      }
      ModelAliveResponse modelAlive = (ModelAliveResponse) resp;
      LOGGER.info("CRM-Service running? {} ", modelAlive.getAlive());
      // parseBoolean treats anything but a case-insensitive "true", including null, as not alive.
      if (!Boolean.parseBoolean(modelAlive.getAlive())) {
        // A null or unparsable scheduled value becomes null and is passed to the listener as such.
        String scheduledTimeLocal = convertToLocalDateTime(modelAlive.getScheduled());
        listener.onServerNotReachable(null, scheduledTimeLocal, true);
        return false;
      }
    } catch (ApiException ex) {
      LOGGER.error("Error occured trying to connect to alive service for crm", ex);
      listener.onServerNotReachable(null, null, false);
      return false;
    }
    listener.onServerReachable();
    return true;
  }

  /**
   * Cancels sending the report if it has been already started.
   */
  @Override
  public void cancelUpload() {
    // No-op before the first send. Only the most recent post call is held, so an earlier one
    // cannot be cancelled from here.
    if (currentReportPostCall != null) {
      currentReportPostCall.cancel();
    }
  }
}
