package com.valsato.beds.service.moviecompression.ffmpeg.model;

public enum CompressionQuality {

    /**
     * When no video info is available.
     */
    NONE(0, 0, 0, 0),

    /**
     * For videos longer than 10 minutes
     */
    LOW(640, 1500, 64, 200_000),
    /**
     * For videos longer than 5 minutes and up to 10 minutes.
     */
    MEDIUM(960, 2000, 96, 267_000),
    /**
     * For videos up to 5 minutes.
     */
    HIGH(1280, 3000, 128, 400_000);


    private final int size;          // Target video size
    private final int videoBitrate;  // Bitrate in  		k Bits/S
    private final int audioBitrate;  // AudioRate in		k Bits/S
    private final int compressionEstimationFactor;

    CompressionQuality(int size, int videoBitrate, int audioBitrate, int compressionEstimationFactor) {
        this.size = size;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.compressionEstimationFactor = compressionEstimationFactor;
    }

    private static final int TEN_MINUTES_IN_SECONDS = 600;
    private static final int FIVE_MINUTES_IN_SECONDS = 300;


    public int getVideoSize() {
        return size;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    /**
     * Truncates toward zero. For example, LOW at 700 seconds gives 200,000 × 700 = 140,000,000.
     * NONE always estimates 0.
     */
    public long getEstimatedSizeForEncodedVideo(double duration) {
        return (long) (compressionEstimationFactor * duration);
    }

    /**
     * Duration is compared in seconds with strict thresholds, so exactly 600 yields MEDIUM and
     * exactly 300 yields HIGH. A null info yields NONE.
     */
    public static CompressionQuality fromVideoInfo(Info srcVideoInfo){
        if (srcVideoInfo == null) {
            return NONE;
        } else if (srcVideoInfo.getDuration() > TEN_MINUTES_IN_SECONDS) {
            return LOW;
        } else if (srcVideoInfo.getDuration() > FIVE_MINUTES_IN_SECONDS) {
            return MEDIUM;
        }
        return HIGH;
    }
}
