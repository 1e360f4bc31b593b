package com.valsato.beds.service.crmclient.report.impl;

import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.model.ModelAttachment;
import com.valsato.beds.service.crmclient.report.api.CrmReportAttachmentListener;
import com.valsato.beds.settings.SettingsProxy;
import com.microsoft.azure.storage.RetryNoRetry;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.BlockEntry;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads attachments right to Azure server sas tokens, split into blocks held in memory.
 */
public class AzureUploadManager {
    /**
     * The file name is appended directly to this path, so the path must end with a slash.
     */
    public static final String DEFAULT_AZURE_BASEPATH = "https://crm-storage.example/crm/";
    public static final String AZURE_SERVER_PROPERTY = "azure_server";
    private String azureBasepath;
    private static final Logger LOGGER = LoggerFactory.getLogger(AzureUploadManager.class);
    private static final int AZURE_UPLOAD_BLOCKSIZE_KBYTES_DEFAULT = 512;
    private final int uploadBlocksizeKbytes;

    private AtomicBoolean abortAttachmentUpload;

    public AzureUploadManager(final AtomicBoolean abortAttachmentUpload, final String azureUrl) {
        this.azureBasepath = azureUrl;
        this.abortAttachmentUpload = abortAttachmentUpload;
        // Each block is held in memory as one byte array of this size. The default of 512 gives
        // 524288 bytes.
        this.uploadBlocksizeKbytes = SettingsProxy.getInstance().getGlobalSettingsNoException().getInteger("AzureUploadBlocksizeKbytes", AZURE_UPLOAD_BLOCKSIZE_KBYTES_DEFAULT);
        LOGGER.info("Blocksize set to {} kbytes.", uploadBlocksizeKbytes);
    }

    public URI buildAzureUploadUrl(final String sasToken, final String fileName) throws MalformedURLException, URISyntaxException {
        // The SAS token is appended with no separator, so it must bring its own leading question
        // mark.
        final String completeUrl = azureBasepath + ApiClient.escapeString(fileName) + sasToken;
        new URL(completeUrl);// check validity of url
        return new URI(completeUrl);
    }

    private BlobRequestOptions createRequestOptions() {
        final BlobRequestOptions blobRequestOptions = new BlobRequestOptions();
        blobRequestOptions.setMaximumExecutionTimeInMs(null);
        blobRequestOptions.setTimeoutIntervalInMs(null);
        // RetryNoRetry makes a failed block request throw StorageException to the caller instead
        // of repeating it.
        blobRequestOptions.setRetryPolicyFactory(new RetryNoRetry());
        return blobRequestOptions;
    }

    public void splitFileAndUpload(final CloudBlockBlob blob, final File file,
                                   final ModelAttachment modelAttachment,
                                   final CrmReportAttachmentListener crmReportAttachmentListener) throws
            IOException, StorageException {
        // Clears a cancel left over from an earlier upload. A cancel set after this point stops
        // the loop before the next block.
        abortAttachmentUpload.compareAndSet(true, false);
        // The file is marked read-only before reading and is not made writable again here.
        file.setReadOnly();
        final int blockSizeBytes = uploadBlocksizeKbytes * 1024;
        // Input stream with the contents of the file
        try (final FileInputStream fileStream = new FileInputStream(file)) {
            // Total blocks to upload
            final int numberOfBlocks = (int) ((float) file.length() / blockSizeBytes) + 1;
            // List of IDs of the uploaded blocks of the file
            List<BlockEntry> blockEntryList;
            // Worked example: 1200000 bytes at 524288 per block gives 1200000/524288 = 2.29, so 3
            // blocks, the last one 151424 bytes. The loop itself stops on bytes left, not on this
            // count.
            blockEntryList = new ArrayList<>(numberOfBlocks);

            // Tracking the byte to read next time
            int totalByteReadCount = 0;
            // Track of the bytes left to read
            long totalByteLeftToRead = file.length();
            LOGGER.trace("Splitting file {} in {} chunks, each with {} kbytes", file.getName(), numberOfBlocks, blockSizeBytes);
            LOGGER.trace("abortAttachmentUpload is {}", abortAttachmentUpload.get());
            // While bytes are left and the upload was not aborted
            while (totalByteLeftToRead > 0 && !abortAttachmentUpload.get()) {
                // Generate the ID for each block
                final String base64encodedId = Base64.getEncoder().encodeToString(String.format("%07d", blockEntryList.size() + 1).getBytes());
                // The seven-digit zero padding keeps every block ID the same length, as Azure
                // requires within one blob.
                BlockEntry blockEntry = new BlockEntry(base64encodedId);
                blockEntry.setSize(blockSizeBytes);
                blockEntryList.add(blockEntry);

                // Get the next block size for upload (the last block may be smaller)
                int bytesToReadCount;
                if (totalByteLeftToRead >= blockSizeBytes) {
                    // Next block is of the normal block size
                    bytesToReadCount = blockSizeBytes;
                } else {
                    // Last block of the file is smaller than the standard block size
                    bytesToReadCount = (int) totalByteLeftToRead;
                }
                // read X bytes from the file
                final byte[] bytes = new byte[bytesToReadCount];
                fileStream.read(bytes, 0, bytesToReadCount);

                // Upload the block
                LOGGER.trace("Uploading chunk {}/{}.... Uploaded: {}. Left {}.", blockEntryList.size(), numberOfBlocks, totalByteReadCount, totalByteLeftToRead);
                // Blocks are staged uncommitted; nothing becomes part of the blob until
                // commitBlockList.
                blob.uploadBlock(blockEntry.getId(), new ByteArrayInputStream(bytes), bytes.length, null, createRequestOptions(), null);

                // Accumulate progress variables
                totalByteReadCount += bytesToReadCount;
                totalByteLeftToRead -= bytesToReadCount;

                //notify client
                if (!abortAttachmentUpload.get()) {
                    // Reports cumulative bytes, e.g. 1048576 of 1200000 after two blocks. It is
                    // skipped once a cancel is set.
                    crmReportAttachmentListener.onUploadProgress(totalByteReadCount, file.length(), file);
                }
                LOGGER.trace("Uploaded chunk {}/{}. Uploaded: {}. Left {}.", blockEntryList.size(), numberOfBlocks, totalByteReadCount, totalByteLeftToRead);
            }
            if (!abortAttachmentUpload.get()) {
                // commit the list of blocks in the file
                LOGGER.trace("commit block list...");
                // The commit runs only when no cancel arrived. After a cancel the staged blocks
                // stay uncommitted and the attachment status is left unchanged.
                blob.commitBlockList(blockEntryList, null, createRequestOptions(), null);
                LOGGER.trace("commit block list was a success...");
                modelAttachment.setStatus(ModelAttachment.StatusEnum.UPLOADFINISHED);
            }
        }
    }
}
