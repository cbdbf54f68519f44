package services;

import fi.welnevik.domain.trickplay.VideoTrickPlay;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/** The older app's trick-play service: an asset's preview tile sets, under the configured trick-play URL. */
public interface TrickPlayApi {
    @GET("{assetId}")
    Observable<VideoTrickPlay> getTrickPlayData(@Path("assetId") long assetId);
}
