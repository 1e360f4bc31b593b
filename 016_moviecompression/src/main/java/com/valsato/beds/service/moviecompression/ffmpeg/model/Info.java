package com.valsato.beds.service.moviecompression.ffmpeg.model;

/**
 * Essential information of a video as ffmpeg reports it: duration in seconds, format (pixel
 * format), size and frame rate of the video stream.
 */
public class Info {
    private double duration;
    private String format;
    private long width;
    private long height;
    private double videoFramerate;

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public double getVideoFramerate() {
        return videoFramerate;
    }

    public void setVideoFramerate(double videoFramerate) {
        this.videoFramerate = videoFramerate;
    }

    @Override
    public String toString() {
        return "Info{duration=" + duration + ", format=" + format + ", width=" + width + ", height=" + height
                + ", videoFramerate=" + videoFramerate + "}";
    }
}
