package se.tv4.tv4play.ui.common.voting

/**
 * Builds the option list with the argument names the phone poll cell passes: a listener that
 * always gets the poll and option ids, and whether the results are shown.
 */
fun SurveyOptionListAdapter(
    pollId: String,
    optionSelectedListener: (pollId: String, optionId: String) -> Unit,
    shouldShowResults: Boolean,
): SurveyOptionListAdapter = SurveyOptionListAdapter(
    pollId = pollId,
    onOptionSelected = { selectedPollId, optionId -> optionSelectedListener(selectedPollId!!, optionId!!) },
    showResults = shouldShowResults,
)
