/*
 * Declares the content endpoints for Retrofit as RxJava 1 Observables. Query parameters typed as
 * boxed Boolean, Long or String are left out of the URL when null, while primitive ones are always
 * sent. Several methods share one path and differ only in the parameters they send: three use
 * categories/videos and three use categories/{categoryId}/videos.
 */
package services;

import java.util.List;

import fi.welnevik.domain.AdobeAnalytics;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.CategoryPaging;
import fi.welnevik.domain.CuratedContent;
import fi.welnevik.domain.DeferredPaging;
import fi.welnevik.domain.MixedContentPaging;
import fi.welnevik.domain.ProgressPaging;
import fi.welnevik.domain.Rating;
import fi.welnevik.domain.SearchResult;
import fi.welnevik.domain.Video;
import fi.welnevik.domain.VideoCategoryPaging;
import fi.welnevik.domain.VideoContentPaging;
import fi.welnevik.domain.VideoPaging;
import fi.welnevik.domain.ViewingHistoryAll;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The older app's content service: assets, categories, search, curated and paged content. The same service runs on the
 * new OVP, which also keeps the viewing history and progress there.
 */
public interface ContentApi {
    /**
     * includeRestricted is a primitive, so true or false goes out on every call.
     */
    @GET("videos/{assetId}")
    Observable<Video> getVideo(@Path("assetId") long assetId, @Query("includeRestricted") boolean includeRestricted);

    @GET("assets/{assetId}")
    Observable<Video> getAsset(@Path("assetId") long assetId);

    @GET("assets/{assetId}/analytics")
    Observable<AdobeAnalytics> getAdobeAnalytics(@Path("assetId") long assetId);

    /**
     * The search text goes under query here but under text in search below; the two use different
     * paths.
     */
    @GET("assets/search")
    Observable<VideoPaging> searchAssets(@Query("subsite") String subsite, @Query("size") int size, @Query("query") String query);

    /**
     * maxItems is sent under the name size, and sortOrder under sort.
     */
    @GET("search")
    Observable<SearchResult> search(@Query("text") String text, @Query("size") long maxItems, @Query("sort") String sortOrder);

    @GET("videos/recent")
    Observable<VideoPaging> getRecentVideos(@Query("age") long age, @Query("size") int size);

    /**
     * age and since are always sent, even as 0, while a null orderBy, hasAssetsOnly, now or
     * orderByDirection is dropped.
     */
    @GET("categories/{categoryId}/videos")
    Observable<VideoPaging> getVideos(@Path("categoryId") long categoryId, @Query("age") long age, @Query("since") long sinceSec,
                                      @Query("orderBy") String orderBy, @Query("hasAssetsOnly") Boolean hasAssetsOnly,
                                      @Query("playableAt") Long now, @Query("orderByDirection") String orderByDirection);

    /**
     * Same path as getVideos, but paged by size and skip, with sort instead of orderBy.
     */
    @GET("categories/{categoryId}/videos")
    Observable<VideoPaging> getVideoPage(@Path("categoryId") long categoryId, @Query("size") long maxItems, @Query("skip") long skip,
                                         @Query("sort") String sort);

    @GET("categories/{categoryId}")
    Observable<Category> getCategory(@Path("categoryId") long categoryId);

    /**
     * parent is a String here, while getCategory takes a long id.
     */
    @GET("categories")
    Observable<CategoryPaging> getCategoryPaging(@Query("parent") String categoryId, @Query("type") String type,
                                                 @Query("size") long maxItems, @Query("skip") long skip);

    /**
     * The path value travels as a query parameter and is URL-encoded as one.
     */
    @GET("curated")
    Observable<List<CuratedContent>> getCuratedContent(@Query("path") String path);

    @GET("mixed")
    Observable<MixedContentPaging> getMixedContent(@Query("category") String categoryId, @Query("text") String search,
                                                   @Query("age") long age, @Query("since") long sinceSec);

    @GET("content/{type}/{id}")
    Observable<VideoContentPaging> getVideoContent(@Path("type") String type, @Path("id") String id, @Query("size") long maxItems,
                                                   @Query("skip") long skip);

    @GET
    Observable<DeferredPaging> getDeferredPaging(@Url String url, @Query("size") long maxItems, @Query("skip") long skip);

    /**
     * Times go out as longs here, while getCategoryVideos sends its date as a before string.
     */
    @GET("categories/videos")
    Observable<VideoCategoryPaging> getTokenCategories(@Query("token") String token, @Query("end") long endTime,
                                                       @Query("start") long startTime, @Query("only") String only);

    @GET("categories/videos")
    Observable<VideoCategoryPaging> getCategoryVideos(@Query("token") String token, @Query("before") String rightDate,
                                                      @Query("size") long maxItems, @Query("hasAssetsOnly") Boolean hasAssets);

    /**
     * Any of the three Boolean flags left null is dropped from the query.
     */
    @GET("categories/videos")
    Observable<VideoCategoryPaging> getVideoCategories(@Query("only") String only, @Query("token") String token, @Query("age") long age,
                                                       @Query("since") long sinceSec, @Query("hasAssetsOnly") Boolean hasAssetsOnly,
                                                       @Query("orderByDatePath") Boolean orderByDatePath,
                                                       @Query("includeCategoryGroups") Boolean includeCategoryGroups);

    /**
     * Same path as getVideos with only size, but read as a category-grouped page.
     */
    @GET("categories/{categoryId}/videos")
    Observable<VideoCategoryPaging> getVideoCategory(@Path("categoryId") long categoryId, @Query("size") long maxItems);

    /**
     * videoId fills the path segment named assetId.
     */
    @GET("assets/{assetId}/rating")
    Observable<Rating> getRating(@Path("assetId") long videoId, @Query("site") String site);

    /**
     * category is a String and is dropped from the query when null.
     */
    @GET("progress")
    Observable<ProgressPaging> getProgress(@Query("skip") long skip, @Query("size") long maxItems, @Query("category") String categoryId);

    /**
     * The four viewing-history calls repeat BaseApi's paths and signatures with the same types.
     */
    @DELETE("viewinghistory/category/{categoryId}")
    Observable<Void> deleteViewingHistory(@Path("categoryId") long categoryId);

    @GET("viewinghistory/category/{categoryId}")
    Observable<List<ViewingHistoryAll>> getCategoryViewingHistory(@Path("categoryId") long categoryId);

    @GET("viewinghistory/category/{categoryId}/all")
    Observable<List<ViewingHistoryAll>> getFullViewingHistory(@Path("categoryId") long categoryId);

    @GET("viewinghistory/asset/{assetId}")
    Observable<ViewingHistoryAll> getViewingHistory(@Path("assetId") long assetId);

    @GET("recommendations/categories")
    Observable<VideoCategoryPaging> getRecommendedCategories(@Query("type") String type, @Query("size") long maxItems);
}
