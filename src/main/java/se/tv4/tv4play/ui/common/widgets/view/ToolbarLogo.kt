package se.tv4.tv4play.ui.common.widgets.view

import android.widget.ImageView
import fi.welnevik.R

/** Shows the app logo in a toolbar's logo slot. */
fun setupToolbarLogo(logo: ImageView) {
    logo.setImageResource(R.drawable.splash_logo)
    logo.show()
}
