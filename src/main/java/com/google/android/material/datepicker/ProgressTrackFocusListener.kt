package com.google.android.material.datepicker

import android.view.View
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.CellSideContentButtonPlayBinding

/**
 * R8-merged focus listener of the app, placed in this package by R8; kind picks the screen.
 * Kind 5 (the TV detail page's play button): a focused button draws its progress track darker
 * (black_alpha_20), an unfocused one lighter (white_alpha_10), as the channel card does.
 */
class ProgressTrackFocusListener(private val target: Any, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (kind) {
            5 -> {
                val binding = target as CellSideContentButtonPlayBinding
                binding.contentProgress.setTrackColor(
                    binding.root.resources.getColor(
                        if (hasFocus) R.color.black_alpha_20 else R.color.white_alpha_10,
                        null,
                    ),
                )
            }
        }
    }
}
