/*
 * Shows each UserOption as a row labelled with its title string, and reports an option to the
 * listener each time its row gains focus. Every holder gets the same listener. onBindViewHolder
 * sets a new focus listener on each bind, so a recycled row reports the option at its current
 * position.
 */
package se.tv4.tv4play.ui.tv.options

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.CellLoginOptionBinding

class UserOptionsAdapter(
        private val listener: OnUserOptionSelectedListener,
        private val userOptions: List<UserOption>
) : RecyclerView.Adapter<UserOptionsAdapter.LoginOptionViewHolder>() {

    class LoginOptionViewHolder(itemView: View, val optionListener: OnUserOptionSelectedListener) :
            RecyclerView.ViewHolder(itemView) {
        val binding = CellLoginOptionBinding.bind(itemView)
    }

    /**
     * Each option holds the string resource used as its row label.
     */
    enum class UserOption(@StringRes private val titleRes: Int) {
        LOGIN_QR_CODE(R.string.log_in_qr__menu_option),
        LOGIN_ACTIVATION_CODE(R.string.log_in_activation_code__menu_option);

        @StringRes
        fun getTitle(): Int = titleRes
    }

    interface OnUserOptionSelectedListener {
        fun onUserOptionSelected(group: UserOption)
    }

    override fun getItemCount(): Int = userOptions.size

    override fun onBindViewHolder(holder: LoginOptionViewHolder, position: Int) {
        // position runs from 0 to userOptions.size minus 1.
        val option = userOptions[position]
        with(holder.binding) {
            loginOptionLabel.setText(option.getTitle())
            // The focused option counts as the selected one.
            root.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) holder.optionListener.onUserOptionSelected(option)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginOptionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_login_option, parent, false)
        return LoginOptionViewHolder(itemView, listener)
    }
}
