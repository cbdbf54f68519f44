/*
 * Plain holder for a promotions string, made parcelable through Parceler.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class AdditionalData {
	public String promotions;

	public AdditionalData() {}
}
