/*
 * Routes clicks on the engineering settings buttons by an integer action fixed at construction.
 * The play action reads the asset id typed into the binding's input field and opens it with a view
 * intent on a deep-link URI. Every other action hands the binding and a FavoriteType to the
 * fragment's addAssetToMyList.
 */
package se.tv4.tv4play.ui.mobile.engineering

import android.content.Intent
import android.net.Uri
import android.view.View
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4playtab.databinding.FragmentEngineeringSettingsBinding

class EngineeringClickListener(
    val binding: FragmentEngineeringSettingsBinding,
    val fragment: EngineeringSettingsFragment,
    val action: Int = PLAY_ACTION,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {

            PLAY_ACTION ->
                with(binding) {
                    val assetId: String = videoAssetInputField.text.toString()
                    // A blank id sends no intent at all, so the button does nothing.
                    if (assetId.isNotBlank()) {
                        fragment.requireActivity().startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("x-mtvsuomi://play/$assetId")
                            )
                        )
                    }
                }

            ADD_CLIP_TO_MY_LIST_ACTION -> fragment.addAssetToMyList(binding, FavoriteType.CLIP)

            ADD_SERIES_TO_MY_LIST_ACTION -> fragment.addAssetToMyList(binding, FavoriteType.SERIES)

            else -> fragment.addAssetToMyList(binding, FavoriteType.MOVIE)
        }
    }

    companion object {

        private const val DEFAULT: Int = 0

        /**
         * This is also the constructor default, so a listener built without an action plays the
         * typed asset.
         */
        const val PLAY_ACTION: Int = DEFAULT

        const val ADD_CLIP_TO_MY_LIST_ACTION: Int = DEFAULT + 1

        const val ADD_SERIES_TO_MY_LIST_ACTION: Int = ADD_CLIP_TO_MY_LIST_ACTION + 1

        /**
         * onClick has no branch for this value by name; it reaches the movie type through the else
         * branch, as does any other unlisted value.
         */
        const val ADD_MOVIE_TO_MY_LIST_ACTION: Int = ADD_SERIES_TO_MY_LIST_ACTION + 1
    }
}
