/*
 * Combines encode progress and audio progress into one value and reports their average to the
 * listener whenever either one updates. Encode progress is a fraction of the startTime to endTime
 * span, clamped to 0..1.
 */
package unnamed;

public class ExportProgress {

    public Float speedRatio;
    public float audioProgress;
    public float progress;
    public ProgressListener listener;
    public int startTime;
    public int endTime;

    public ExportProgress(ProgressListener listener) {
        this.listener = listener;
    }

    public void updateEncodeProgress(long time) {
        if (listener == null) {
            return;
        }
        long targetTime = time;
        if (speedRatio != null) {
            // A speed ratio scales the time before the fraction is taken, e.g. a ratio of 2 turns
            // 3000 into 6000.
            targetTime *= speedRatio;
        }
        // The time is divided by 1000 before it is compared to the span, e.g. time 5000 with start
        // 0 and end 10 gives 0.5, which is reported as (0.5 + audioProgress) / 2. For this reason
        // start and end should be set first, with distinct values.
        progress = (targetTime / 1000F/ (endTime - startTime));
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        listener.onProgress((progress + audioProgress) / 2);
        LogUtils.debug("mEncodeProgress:" + progress);
    }

    public void setSpeedRatio(Float speedRatio) {
        this.speedRatio = speedRatio;
    }

    public void updateAudioProgress(float progress) {
        audioProgress = progress;
        if (listener != null) {
            listener.onProgress((this.progress + audioProgress) / 2);
        }
        LogUtils.debug("mAudioProgress:" + audioProgress);
    }

    public void setEndTime(int end) {
        this.endTime = end;
    }

    public void setStartTime(int start) {
        this.startTime = start;
    }
}
