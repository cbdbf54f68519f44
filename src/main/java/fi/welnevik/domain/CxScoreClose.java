/*
 * Builds the body reporting that a CX score survey was closed, holding only the survey type name.
 */
package fi.welnevik.domain;

public class CxScoreClose {
	public String surveyType;

	public static CxScoreClose createCloseResponse(CxScoreSurvey.SurveyType type) {
		CxScoreClose cxScoreClose = new CxScoreClose();
		cxScoreClose.surveyType = type.getSurveyTypeString();
		return cxScoreClose;
	}
}
