/*
 * Four int bitrate settings, made parcelable through Parceler; unset fields stay 0.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class ApiLevelConfig {
	public int bitrate;
	public int bitrateChannel;
	public int bitrateVod;
	public int bitrateLive;
}
