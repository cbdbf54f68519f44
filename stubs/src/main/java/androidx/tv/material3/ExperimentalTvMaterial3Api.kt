// Stand-in for androidx.tv tv-material (not served by any registry here): only the members this app calls.
package androidx.tv.material3

@RequiresOptIn(message = "This tv-material API is experimental and is likely to change or to be removed in the future.")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api
