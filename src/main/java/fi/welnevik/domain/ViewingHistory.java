/*
 * Holds one asset's playback position and length, both in seconds, and derives a progress fraction
 * and a resume point from them.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class ViewingHistory {
	public static final long MIN_VIDEO_DURATION_TO_HAVE_HISTORY_S = 300; // 5min
	public long assetId;

	// unit: sec
	public long totalTime = 0;

	// unit: sec
	public long position = 0;

	public long getAssetId() {
		return assetId;
	}

	public void setAssetId(long id) {
		this.assetId = id;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	/**
	 * Position 150 of totalTime 600 gives 0.25. A zero totalTime returns 0 instead of dividing by
	 * zero.
	 */
	public float getProgress() {
		if (totalTime == 0) {
			return 0.f;
		}

		return position / (float) totalTime;
	}

	/**
	 * A video watched to the end, such as position 600 of 600, resumes from 0.
	 */
	public long getResumePosition() {
		if (position == totalTime) {
			return 0;
		} else {
			return position;
		}

	}
}
