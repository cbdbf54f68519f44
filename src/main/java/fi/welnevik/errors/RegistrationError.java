/*
 * Holds an error with a code and a description, and maps the code text to an ExceptionType. Codes
 * it does not recognize get no mapping.
 */
package fi.welnevik.errors;

public class RegistrationError {
    private Error error;

    public ExceptionType getExceptionType() {
        // Stays null when error or its code is null, or when the code matches none of the four
        // cases, so callers must handle null.
        ExceptionType exceptionType = null;
        if (this.error != null && error.code != null) {
            switch (error.code) {
                case "USER_MULTIPLE_VALIDATION_ERRORS":
                    exceptionType = ExceptionType.USER_MULTIPLE_VALIDATION_ERRORS;
                    break;
                case "USER_INVALID_USERNAME":
                    exceptionType = ExceptionType.USER_INVALID_USERNAME;
                    break;
                case "USER_INVALID_EMAIL":
                    exceptionType = ExceptionType.USER_INVALID_EMAIL;
                    break;
                case "UNAUTHORIZED":
                    exceptionType = ExceptionType.UNAUTHORIZED;
                    break;
            }
        }
        return exceptionType;
    }

    @Override
    public String toString() {
        // Reads error.code directly, so error must be non-null here.
        return "Error: " + error.code + ", " + error.description;
    }

    public enum ExceptionType {
        USER_MULTIPLE_VALIDATION_ERRORS,
        USER_INVALID_USERNAME,
        USER_INVALID_EMAIL,
        UNAUTHORIZED,
    }

    public class Error {
        private String code;
        private String description;
    }
}
