package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList

/**
 * Restart lambda shared by [EndScreenButton] (mode 0) and [EndScreenButtonLayout] (mode 1).
 * The two slot fields hold the focus requester and focus item list in mode 0 and the two
 * content lambdas in mode 1.
 */
class EndScreenButtonLambda : Function2<Composer?, Int, Unit> {
	/**
	 * 0 picks EndScreenButton in invoke; 1 picks EndScreenButtonLayout. The two slot casts depend
	 * on it.
	 */
	val mode: Int
	val label: Int
	val onClick: () -> Unit
	val focusRequesterOrLeadingContent: Any?
	val focusItemListOrTrailingContent: Any?
	val modifier: Modifier
	val icon: Int?
	val isFocused: Boolean
	val isEnabled: Boolean
	val changed: Int
	val defaults: Int

	/**
	 * Parameters follow the order EndScreenButton takes them, so invoke can replay them unchanged.
	 */
	constructor(
		label: Int,
		onClick: () -> Unit,
		focusRequester: FocusRequester,
		focusItemList: FocusItemList,
		modifier: Modifier,
		icon: Int?,
		isFocused: Boolean,
		isEnabled: Boolean,
		changed: Int,
		defaults: Int,
	) {
		mode = 0
		this.label = label
		this.onClick = onClick
		focusRequesterOrLeadingContent = focusRequester
		focusItemListOrTrailingContent = focusItemList
		this.modifier = modifier
		this.icon = icon
		this.isFocused = isFocused
		this.isEnabled = isEnabled
		this.changed = changed
		this.defaults = defaults
	}

	/**
	 * Parameters follow the order EndScreenButtonLayout takes them in invoke.
	 */
	constructor(
		onClick: () -> Unit,
		modifier: Modifier,
		isFocused: Boolean,
		icon: Int?,
		label: Int,
		isEnabled: Boolean,
		leadingContent: Function4<*, *, *, *, Unit>,
		trailingContent: Function4<*, *, *, *, Unit>,
		changed: Int,
		defaults: Int,
	) {
		mode = 1
		this.onClick = onClick
		this.modifier = modifier
		this.isFocused = isFocused
		this.icon = icon
		this.label = label
		this.isEnabled = isEnabled
		focusRequesterOrLeadingContent = leadingContent
		focusItemListOrTrailingContent = trailingContent
		this.changed = changed
		this.defaults = defaults
	}

	@Suppress("UNCHECKED_CAST")
	override fun invoke(composer: Composer?, force: Int) {
		// Setting bit 0 of changed makes the restarted call recompose instead of skipping. The
		// slot casts throw ClassCastException if they don't match the constructor used.
		when (mode) {
			0 ->
				EndScreenButton(
					label,
					onClick,
					focusRequesterOrLeadingContent as FocusRequester,
					focusItemListOrTrailingContent as FocusItemList,
					modifier,
					icon,
					isFocused,
					isEnabled,
					composer,
					updateChangedFlags(changed or 1),
					defaults,
				)
			else ->
				EndScreenButtonLayout(
					onClick,
					modifier,
					isFocused,
					icon,
					label,
					isEnabled,
					focusRequesterOrLeadingContent as Function4<Any?, Any?, Any?, Any?, Unit>,
					focusItemListOrTrailingContent as Function4<Any?, Any?, Any?, Any?, Unit>,
					composer,
					updateChangedFlags(changed or 1),
					defaults,
				)
		}
	}
}
