/*
 * Builds the body of a CX score survey answer with the survey type name, the rating, free text and
 * a fixed client value.
 */
package fi.welnevik.domain;

import android.text.TextUtils;

public class CxScoreAnswer {
	public String surveyType;
	public int rating;
	public String text;
	public final String client = "android";

	public static CxScoreAnswer createSendResponse(CxScoreSurvey.SurveyType surveyType, int score, String text) {
		CxScoreAnswer cxScoreAnswer = new CxScoreAnswer();
		cxScoreAnswer.surveyType = surveyType.getSurveyTypeString();
		cxScoreAnswer.rating = score;
		if (TextUtils.isEmpty(text)) {
			text = "";
		}
		// Null or empty text becomes "" and longer text is cut to its first 500 characters, so a
		// 620-character entry sends 500.
		cxScoreAnswer.text = (text.length() > 500) ? text.substring(0, 500) : text;
		return cxScoreAnswer;
	}
}
