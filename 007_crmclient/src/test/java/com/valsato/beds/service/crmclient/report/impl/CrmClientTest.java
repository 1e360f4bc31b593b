package com.valsato.beds.service.crmclient.report.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.report.api.CrmReportAliveServerListener;
import com.valsato.beds.service.crmclient.report.api.CrmReportAttachmentListener;
import com.valsato.beds.service.crmclient.report.api.CrmReportServerListener;
import com.valsato.beds.service.crmclient.report.api.CrmRetrieveReportListener;
import com.valsato.beds.service.crmclient.report.api.RetrievedReportData;
import com.valsato.beds.service.crmclient.xml.CaseInfoType;
import com.valsato.beds.service.crmclient.xml.EBikeCRMType;
import com.valsato.beds.service.crmclient.xml.IBDType;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.stubs.crm.CrmServerStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.time.LocalDate;
import java.time.OffsetTime;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CRM client against the CRM server stand-in (started in-process on a free localhost port).
 */
class CrmClientTest {

  private static final String UNKNOWN_CASE = "EB-000000-NONE";

  @TempDir
  static Path serverFolder;

  @TempDir
  Path tmp;

  private static CrmServerStandIn server;

  @BeforeAll
  static void startServer() throws Exception {
    server = new CrmServerStandIn(0, serverFolder);
    server.start();
    setting("crm_server", "http://localhost:" + server.getPort());
    setting("azure_server", "http://localhost:" + server.getPort() + "/blob/");
    // three blocks for the 3000 bytes of the attachment, so their order counts
    setting("AzureUploadBlocksizeKbytes", "1");
    ApiClient.reset();
  }

  @AfterAll
  static void stopServer() {
    server.stop();
  }

  @Test
  void availabilityCheckTellsReachableFromNotReachable() throws Exception {
    Recorder up = new Recorder();
    assertTrue(new CrmReportControllerImpl().isCrmServerAvailable(up));
    assertTrue(up.reachable);

    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    setting("crm_server", "http://localhost:" + closedPort);
    try {
      Recorder down = new Recorder();
      assertFalse(new CrmReportControllerImpl().isCrmServerAvailable(down));
      assertEquals("notReachable:null,null,false", down.result());
    } finally {
      setting("crm_server", "http://localhost:" + server.getPort());
      ApiClient.reset();
    }
  }

  @Test
  void serviceCaseGetsNewNumberKeepsExistingOneAndReportsServerErrors() throws Exception {
    String caseNumber = sendNewCase();
    assertTrue(Files.readString(serverFolder.resolve("cases").resolve(caseNumber).resolve("report.xml"))
        .contains("dongle-id=\"DONGLE-1\""));

    assertEquals("success:" + caseNumber + ",true", send(caseNumber).result());
    assertTrue(send(UNKNOWN_CASE).result().startsWith("error:CASE_NOTFOUND,"));
  }

  @Test
  void attachmentReachesBlobStorageIsPatchedAndMarkedReadOnly() throws Exception {
    String caseNumber = sendNewCase();
    byte[] content = new byte[3000];
    new Random(1).nextBytes(content);
    Path file = tmp.resolve("photo.jpg");
    Files.write(file, content);

    Recorder recorder = new Recorder();
    assertTrue(new CrmAttachmentControllerImpl().uploadAttachments(List.of(file.toFile()), caseNumber, "de", recorder));
    assertEquals("attachmentSuccess:photo.jpg", recorder.result());

    Path stored;
    try (Stream<Path> files = Files.list(serverFolder.resolve("attachments"))) {
      stored = files.filter(p -> p.toString().endsWith(".json") && read(p).contains(caseNumber)).findFirst().get();
    }
    assertTrue(read(stored).contains("\"status\":\"uploadfinished\""));
    String key = stored.getFileName().toString().replace(".json", "");
    assertArrayEquals(content, Files.readAllBytes(serverFolder.resolve("blobs").resolve(key)));
    assertFalse(Files.getPosixFilePermissions(file).contains(PosixFilePermission.OWNER_WRITE));
  }

  @Test
  void existingCaseIsLoadedWithItsReport() throws Exception {
    String caseNumber = sendNewCase();

    Recorder recorder = new Recorder();
    new CrmRetrieveReportControllerImpl().retrieveReportAsync("4711", caseNumber, "de", recorder);
    assertEquals("retrieved", recorder.result());
    RetrievedReportData data = recorder.retrieved;
    assertEquals(caseNumber, data.getCaseNumber());
    assertEquals(LocalDate.of(2023, 5, 17), data.getPurchasedate());
    assertEquals("max@example.org", data.getReport().getIbd().getContactEmail());
    assertEquals("Motor stops <sometimes>", data.getReport().getCaseInfo().getErrorDescription());

    Recorder unknown = new Recorder();
    new CrmRetrieveReportControllerImpl().retrieveReportAsync("4711", UNKNOWN_CASE, "de", unknown);
    assertTrue(unknown.result().startsWith("retrieveError:CASE_NOTFOUND,"));
  }

  private static String sendNewCase() throws Exception {
    String answer = send(null).result();
    assertTrue(answer.matches("success:EB-\\d{6}-[A-Z0-9]{4},false"), answer);
    return answer.substring("success:".length(), answer.indexOf(','));
  }

  private static Recorder send(String caseNumber) {
    Recorder recorder = new Recorder();
    new CrmReportControllerImpl().sendReport(report(), "de", caseNumber, recorder, recorder);
    return recorder;
  }

  private static EBikeCRMType report() {
    IBDType ibd = new IBDType();
    ibd.setCustomerNumber("4711");
    ibd.setCountry("DE");
    ibd.setContactName("Max Muster");
    ibd.setContactEmail("max@example.org");
    ibd.setDongleId("DONGLE-1");
    CaseInfoType caseInfo = new CaseInfoType();
    caseInfo.setProductFamily("DU");
    caseInfo.setDateOfPurchase(LocalDate.of(2023, 5, 17));
    caseInfo.setErrorDescription("Motor stops <sometimes>");
    EBikeCRMType report = new EBikeCRMType();
    report.setIbd(ibd);
    report.setCaseInfo(caseInfo);
    report.setPcToolVersion("1.0.0");
    report.setReportDate(LocalDate.now());
    report.setReportTime(OffsetTime.now());
    return report;
  }

  private static void setting(String key, String value) throws Exception {
    SettingsProxy.getInstance().getGlobalSettings().setProperty(key, value);
  }

  private static String read(Path file) {
    try {
      return Files.readString(file);
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** Records the final callback of any of the CRM listeners as text. */
  private static class Recorder implements CrmReportAliveServerListener, CrmReportServerListener,
      CrmRetrieveReportListener, CrmReportAttachmentListener {

    private final CompletableFuture<String> result = new CompletableFuture<>();
    private RetrievedReportData retrieved;
    private boolean reachable;

    String result() throws Exception {
      return result.get(20, TimeUnit.SECONDS);
    }

    @Override
    public void onServerReachable() {
      reachable = true;
    }

    @Override
    public void onServerNotReachable(String errorCode, String errorMessage, boolean retryable) {
      result.complete("notReachable:" + errorCode + "," + errorMessage + "," + retryable);
    }

    @Override
    public void onUploadSuccess(String caseNumber, boolean existingCase) {
      result.complete("success:" + caseNumber + "," + existingCase);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
      result.complete("error:" + errorCode + "," + errorMessage);
    }

    @Override
    public void onUploadFailure() {
      result.complete("failure");
    }

    @Override
    public void onUploadProgress(long uploadBytes, long totalBytes, boolean done) {
    }

    @Override
    public void onDownloadProgress(long uploadBytes, long totalBytes, boolean done) {
    }

    @Override
    public void onRetrieveSuccess(RetrievedReportData retrievedReportData) {
      retrieved = retrievedReportData;
      result.complete("retrieved");
    }

    @Override
    public void onRetrieveError(String reason, String json) {
      result.complete("retrieveError:" + reason + "," + json);
    }

    @Override
    public void onRetrieveFailure() {
      result.complete("retrieveFailure");
    }

    @Override
    public void onUploadAttachmentSuccess(File file) {
      result.complete("attachmentSuccess:" + file.getName());
    }

    @Override
    public void onUploadAttachmentError(String json, String reason, File fileInProgress) {
      result.complete("attachmentError:" + json + "," + reason);
    }

    @Override
    public void onUploadProgress(long bytesSent, long totalBytesToSend, File fileInProgress) {
    }

    @Override
    public void onCancelSuccess() {
      result.complete("cancel");
    }
  }
}
