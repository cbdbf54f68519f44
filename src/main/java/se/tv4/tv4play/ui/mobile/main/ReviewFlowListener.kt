/*
 * When the review info request succeeds, launches the review flow, and its completion marks the
 * rating dialog as shown. A failed request does nothing.
 */
package se.tv4.tv4play.ui.mobile.main

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

class ReviewFlowListener(val reviewManager: ReviewManager, val activity: BottomNavigationActivity) : OnCompleteListener<ReviewInfo> {

    override fun onComplete(taskResult: Task<ReviewInfo>) {
        if (taskResult.isSuccessful) {
            reviewManager.launchReviewFlow(activity, taskResult.result).addOnCompleteListener(BottomNavigationListener(activity))
        }
    }
}
