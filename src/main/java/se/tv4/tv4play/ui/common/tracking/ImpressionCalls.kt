package se.tv4.tv4play.ui.common.tracking

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache

/** [RecyclerView.trackImpressions] in the form decompiled callers use it: the list as the first argument. */
fun trackImpressions(recyclerView: RecyclerView, trackingManager: TrackingManager, impressionCache: ImpressionCache): Unit =
    recyclerView.trackImpressions(trackingManager, impressionCache)
