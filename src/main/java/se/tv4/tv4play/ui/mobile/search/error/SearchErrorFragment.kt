/*
 * Shows a fixed error layout, with no state, observers or view model.
 */
package se.tv4.tv4play.ui.mobile.search.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import se.tv4.tv4playtab.databinding.FragmentSearchErrorBinding

/** Shown when the search request failed. */
class SearchErrorFragment : Fragment() {
    /**
     * No binding is kept, because nothing is bound after inflation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentSearchErrorBinding.inflate(inflater, container, false).root
}
