package fi.welnevik.domain;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.parceler.Parcel;

/**
 * Contains full status of one video playback, includes video metadata.
 */
@Parcel
public class ViewingHistoryAll extends ViewingHistory {
    public Progress progress;
    public Completed completed;


    /**
     * Video title.
     */
    public String title;

    /**
     * Video category.
     */
    public ViewingHistoryCategory category;


    public boolean hasProgress() {
        return progress != null;
    }

    /**
     * Chooses between the completed and progress records by date. A record that is absent counts
     * as dated at the epoch.
     */
    private float getCurrentPosition() {
        DateTime defaultDate = new DateTime(0);

        DateTime completedDate = (completed != null) ? completed.updateTime : defaultDate;

        float completedPercentage = (completed != null) ? 1 : 0;
        boolean completedPresent = (completed != null) ? true : false;

        DateTime progressDate = (progress != null) ? progress.date : defaultDate;
        Long progressPmiliseconds = (progress != null) ? progress.position : 0L;

        boolean progressPresent = false;
        if (progress != null) {
            // Progress counts only when totalTime is nonzero and its date is strictly after the
            // completed date. This keeps the division below from dividing by zero.
            progressPresent = (totalTime != 0) ? progressDate.compareTo(completedDate) > 0 : false;
        }


        float result;
        // Completed with no newer progress means fully watched, so 1.
        if (completedPresent && !progressPresent) {
            result = completedPercentage;
        } else if (completedPresent && completedDate.isAfter(progressDate)) {
            result = 1;
        } else if (progressPresent) {
            // For example, progress position 300 of totalTime 1200 gives 0.25.
            result = progressPmiliseconds / (float) totalTime;
        } else if (totalTime == 0) {
            result = 0;
        } else {
            result = position / (float) totalTime;
        }
        return result;
    }

    @Override
    public float getProgress() {
        // With no progress, no completed record and no totalTime there is nothing to compute, so
        // 0.
        if ((progress == null) && (completed == null) && (totalTime == 0)) {
            return 0f;
        } else {
            return getCurrentPosition();
        }
    }


    /**
     * Returns null rather than an empty period when nothing remains. Math.max clamps a resume
     * position past totalTime, so the remaining time is never negative. Both are in seconds, as in
     * ViewingHistory: for example, totalTime 600 and resume position 200 leave 400 seconds.
     */
    public Period getRemainingTime() {
        long resumePosition = getResumePosition();
        long remainingTime = Math.max(0, totalTime - resumePosition);
        if (remainingTime > 0) {
            return Duration.standardSeconds(remainingTime).toPeriod();
        }
        else {
            return null;
        }
    }

    @Override
    public long getResumePosition() {
        // Whenever progress is set, its position takes precedence over the inherited position
        // field.
        long tempPosition = (progress != null) ? progress.position : position;
        
        if (tempPosition == totalTime) {
            return 0;
        } else{
            return tempPosition;
        }
    }
 }
