/*
 * Unchecked exception with a message, a flag for operator terms and a terms version string.
 */
package fi.welnevik.errors;

public class TermsException extends RuntimeException {

    private final boolean operatorTerms;
    private final String termsVersion;

    public TermsException(String message) {
        // Defaults to non-operator terms and a null version.
        this(message, false, null);
    }

    public String getTermsVersion() {
        return termsVersion;
    }

    public boolean isOperatorTerms() {
        return operatorTerms;
    }

    public TermsException(String message, boolean operatorTerms, String termsVersion) {
        super(message);
        this.operatorTerms = operatorTerms;
        this.termsVersion = termsVersion;
    }
}
