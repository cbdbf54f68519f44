/*
 * Holds the binding for the about-device cell, bound to the item view once when the holder is
 * created.
 */
package se.tv4.tv4play.ui.mobile.myaccount.support.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4playtab.databinding.CellMyAccountAboutDeviceBinding

class SupportSettingAboutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  val binding: CellMyAccountAboutDeviceBinding = CellMyAccountAboutDeviceBinding.bind(view)
}
