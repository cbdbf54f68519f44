/*
 * Path entry model whose type enum Gson fills from lowercase JSON names, parcelled by
 * PathItem$$Parcelable. isSupported reports whether its type is one of three accepted kinds.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class PathItem {

    public String path;
    
    public PathType type;

    public String dataUrl;


    public String getPath(){
        return path;
    }

    public PathType getPathType() {
        return type;
    }

    public String getUrl(){
        return dataUrl;
    }

    /**
     * True only for CATEGORIES, MIXED and ASSETS; CURATED, EPG and a null type give false.
     */
    public boolean isSupported() {
        return type == PathType.CATEGORIES || type == PathType.MIXED || type == PathType.ASSETS;
    }
    @Override
    public String toString() {
        return "PathItem{" +
                "path='" + path + '\'' +
                ", type=" + type +
                ", dataUrl='" + dataUrl + '\'' +
                '}';
    }

    public enum PathType {
        /**
         * Gson maps the lowercase JSON names to these constants.
         */
        @SerializedName("categories")CATEGORIES,
        @SerializedName("curated")CURATED,
        @SerializedName("mixed")MIXED,
        @SerializedName("assets")ASSETS,
        @SerializedName("epg")EPG
    }
}
