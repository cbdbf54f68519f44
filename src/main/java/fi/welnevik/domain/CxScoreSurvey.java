/*
 * Turns a survey name string into a survey type and supplies the rating bounds and string
 * resources the survey screen needs. A survey with a null type gives 0 for both bounds and null
 * resources.
 */
package fi.welnevik.domain;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import fi.welnevik.R;

public class CxScoreSurvey {

	public enum SurveyType {
		CSAT, NPS, CES;
		public String getSurveyTypeString() {
			return this.name();
		}
	}

	public SurveyType surveyType;

	@Nullable
	public static CxScoreSurvey createSurveyFromString(String survey) {
		try {
			// Enum.valueOf needs an exact, case-sensitive name such as "NPS". An unknown name
			// throws IllegalArgumentException and null throws NullPointerException; both are
			// caught, so the method returns null.
			SurveyType surveyType = SurveyType.valueOf(survey);
			CxScoreSurvey cxScoreSurvey = new CxScoreSurvey();
			cxScoreSurvey.surveyType = surveyType;
			return cxScoreSurvey;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Together with getMin this gives 1 to 5 for CES and CSAT and 0 to 10 for NPS.
	 */
	public int getMax() {
		if (surveyType == null) {
			return 0;
		}
		switch (surveyType) {
			case CES:
				return 5;
			case CSAT:
				return 5;
			case NPS:
				return 10;
		}
		return 0;
	}

	/**
	 * NPS has no case here and falls through to 0, the lower end of its 0 to 10 scale.
	 */
	public int getMin() {
		if (surveyType == null) {
			return 0;
		}
		switch (surveyType) {
			case CES:
				return 1;
			case CSAT:
				return 1;
		}
		return 0;
	}

	@Nullable
	public CxScoreSurvey.SurveyStringResources getStringResources() {
		return CxScoreSurvey.SurveyStringResources.create(surveyType);
	}

	public static class SurveyStringResources {
		@StringRes int description;
		@StringRes int positive;
		@StringRes int negative;

		/**
		 * The private constructor leaves create as the only way to obtain an instance.
		 */
		private SurveyStringResources() { }

		@Nullable
		private static CxScoreSurvey.SurveyStringResources create(CxScoreSurvey.SurveyType survey) {
			if (survey == null) {
				return null;
			}
			CxScoreSurvey.SurveyStringResources cxScoreStringSurvey = null;
			switch (survey) {
				case CES:
					cxScoreStringSurvey = new CxScoreSurvey.SurveyStringResources();
					cxScoreStringSurvey.description = R.string.cxscore_ces_description;
					cxScoreStringSurvey.positive = R.string.cxscore_ces_positive;
					cxScoreStringSurvey.negative = R.string.cxscore_ces_negative;
					break;
				case CSAT:
					cxScoreStringSurvey = new CxScoreSurvey.SurveyStringResources();
					cxScoreStringSurvey.description = R.string.cxscore_csat_description;
					cxScoreStringSurvey.positive = R.string.cxscore_csat_positive;
					cxScoreStringSurvey.negative = R.string.cxscore_csat_negative;
					break;
				case NPS:
					cxScoreStringSurvey = new CxScoreSurvey.SurveyStringResources();
					cxScoreStringSurvey.description = R.string.cxscore_nps_description;
					cxScoreStringSurvey.positive = R.string.cxscore_nps_positive;
					cxScoreStringSurvey.negative = R.string.cxscore_nps_negative;
					break;
			}
			return cxScoreStringSurvey;
		}

		@StringRes
		public int getDescription() {
			return description;
		}

		@StringRes
		public int getPositive() {
			return positive;
		}

		@StringRes
		public int getNegative() {
			return negative;
		}
	}

	public CxScoreSurvey.SurveyType getSurveyType() {
		return surveyType;
	}
}
