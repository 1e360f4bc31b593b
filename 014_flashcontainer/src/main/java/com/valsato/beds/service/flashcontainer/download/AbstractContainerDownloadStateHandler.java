package com.valsato.beds.service.flashcontainer.download;

import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Message;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_MessageText;
import com.valsato.beds.service.flashcontainer.impl.ContainerDownloadDataset;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reacts on the result of a container download with dedicated behavior in the implementation of the inheriting
 * classes.
 */
public abstract class AbstractContainerDownloadStateHandler {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(AbstractContainerDownloadStateHandler.class);

    protected BoschContainerController cffController;
    protected ContainerDownloadDataset containerDownloadDataset;

    public AbstractContainerDownloadStateHandler(BoschContainerController cffController) {
        this.cffController = cffController;
    }

    /**
     * Switches the state of the download. According to the state different behavior take place.
     *
     * @param downloadState
     *            The state of the container download
     * @param resultData
     *            The data which is needed in the different downloadsStates
     */
    public void handleDownloadResponse(final ContainerDownloadStates.ContainerDownloadResult downloadState,
            ContainerDownloadDataset resultData) {
        // Stored before dispatch so callbacks can read the dataset through the field as well as
        // the parameter. resultData must not be null, because it is dereferenced after the switch
        // for every state.
        containerDownloadDataset = resultData;
        LOGGER.info("downloadstate: {}", downloadState); // $NON-NLS
        // OFFLINE_REQUEST has no case here. It falls to default, triggers no callback, and only
        // the cleanup below runs.
        switch (downloadState) {
            case NO_REQUEST_CFF:
                onRequestError();
                break;
            case CONNECTION_PROBLEM:
                onConnectionProblem();
                break;
            case REPLY_CORRUPT:
                onDownloadError(resultData);
                break;
            case ERROR_MSG:
                final List<String[]> errorMessages = prepareErrorMessage(resultData);
                onCffError(errorMessages);
                break;
            case DL_SUCCESSFUL:
                onDownloadSuccessful(resultData);
                break;
            case INVALID_URL:
                onInvalidUrl();
                break;
            default:
                break;
        }
        // Cleanup existing output folder in case a large container got delivered
        if ((resultData.getReplyCffPath() != null) && (resultData.getReplyCffPath().length() > 10485760)) {
            // Runs after the callback for every state. 10485760 is 10 * 1024 * 1024, so a reply
            // path whose length() is 10485760 or less leaves previous containers in place.
            cffController.deletePreviousLargeContainers();
        }
    }

    /**
     * Behavior when no request container could be provided
     */
    protected abstract void onRequestError();

    /**
     * Behavior when the reply is corrupt
     */
    public abstract void onDownloadError(ContainerDownloadDataset resultData);

    /**
     * Behavior for a connection problem
     */
    public abstract void onConnectionProblem();

    /**
     * Behavior when the reply contains error messages
     */
    public abstract void onCffError(List<String[]> errorMessages);

    /**
     * Behavior for a successful download
     */
    public abstract void onDownloadSuccessful(ContainerDownloadDataset resultData);

    /**
     * Behavior for invalid url download error
     */
    public abstract void onInvalidUrl();

    /**
     * Collects one text per message as {msgId, language, value}, preferring the current locale, then English, then
     * the first available text.
     */
    private List<String[]> prepareErrorMessage(ContainerDownloadDataset resultData) {
        List<String[]> errorMessages = new ArrayList<>();
        if (resultData.getEbikeDownloaded().getMessage() != null) {
            // A null message list yields an empty result, not null.
            for (int i = 0; i < resultData.getEbikeDownloaded().getMessage().size(); i++) {
                // Messages without a text list are skipped and produce no entry.
                if (resultData.getEbikeDownloaded().getMessage().get(i).getText() == null) {
                    continue;
                }
                Cff2_MessageText errorMsg = null;
                for (final Cff2_MessageText text : resultData.getEbikeDownloaded().getMessage().get(i).getText()) {
                    // A text in the current locale's ISO3 language replaces any earlier pick, so
                    // it wins wherever it sits. English is taken only while nothing is picked yet.
                    // With German active, [eng, fra, deu] gives deu and [fra, eng] gives eng.
                    if (text.getLanguage().equals(I18NUtil.getLocale().getISO3Language())
                            || ((errorMsg == null) && text.getLanguage().equals(Locale.ENGLISH.getISO3Language()))) {
                        errorMsg = text;
                    }
                }
                if (errorMsg != null) {
                    errorMessages.add(
                            new String[] {resultData.getEbikeDownloaded().getMessage().get(i).getMsgId(),
                                    errorMsg.getLanguage(), errorMsg.getValue()});
                } else {
                    // With neither language present the first text is used. An empty text list
                    // adds nothing for that message.
                    if (!resultData.getEbikeDownloaded().getMessage().get(i).getText().isEmpty()) {
                        errorMessages.add(
                                new String[] {resultData.getEbikeDownloaded().getMessage().get(i).getMsgId(),
                                resultData.getEbikeDownloaded().getMessage().get(i).getText().get(0).getLanguage(), //CHECKSTYLE:OFF
                                resultData.getEbikeDownloaded().getMessage().get(i).getText().get(0).getValue()}); //CHECKSTYLE:ON
                    }
                }

            }
        }
        return errorMessages;
    }

}
