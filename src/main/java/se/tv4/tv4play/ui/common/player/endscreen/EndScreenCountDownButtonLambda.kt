package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList

/**
 * Restart lambda that replays a call to EndScreenCountDownButton with the arguments it captured.
 */
class EndScreenCountDownButtonLambda(
	val label: Int,
	val countdownSeconds: Int,
	val onClick: () -> Unit,
	val focusRequester: FocusRequester,
	val focusItemList: FocusItemList,
	val modifier: Modifier,
	val icon: Int?,
	val isEnabled: Boolean,
	val leadingContent: Function4<*, *, *, *, Unit>,
	val trailingContent: Function4<*, *, *, *, Unit>,
	val changed: Int,
	val defaults: Int,
) : Function2<Composer?, Int, Unit> {
	/**
	 * The casts only widen the star-projected content lambdas so they can be passed through.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun invoke(composer: Composer?, force: Int) {
		// Bit 0 of changed forces this replayed call to recompose.
		EndScreenCountDownButton(
			label,
			countdownSeconds,
			onClick,
			focusRequester,
			focusItemList,
			modifier,
			icon,
			isEnabled,
			leadingContent as Function4<Any?, Any?, Any?, Any?, Unit>,
			trailingContent as Function4<Any?, Any?, Any?, Any?, Unit>,
			composer,
			updateChangedFlags(changed or 1),
			defaults,
		)
	}
}
