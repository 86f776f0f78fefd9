/*
 * Turns the three raw form strings into three separate results, one per field, so a screen can
 * mark each field, while isValid gives the single pass or fail. A null second password marks a
 * login form.
 */
package com.sydalor.momentdiary.cloudbackup;

/**
 * The checks of the account form: the user name, the password, and the password typed again.
 */
public class RegisterFormValidateResult {

    public enum UserNameValidateResult {
        EMPTY, INVALID, OK
    }

    public enum PwdValidateResult {
        /** nothing typed */
        EMPTY,
        /** fewer characters than the minimum */
        TOO_SHORT,
        /** not checked */
        NONE,
        OK
    }

    public enum PwdAgainValidateResult {
        EMPTY, EQUAL, NOT_EQUAL
    }

    /** Passwords need at least this many characters. */
    public static final int MIN_PWD_LENGTH = 6;

    private final UserNameValidateResult userNameResult;
    private final PwdValidateResult pwdResult;
    private final PwdAgainValidateResult pwdAgainResult;

    public RegisterFormValidateResult(UserNameValidateResult userNameResult, PwdValidateResult pwdResult,
                                      PwdAgainValidateResult pwdAgainResult) {
        this.userNameResult = userNameResult;
        this.pwdResult = pwdResult;
        this.pwdAgainResult = pwdAgainResult;
    }

    /**
     * Checks a form. passwordAgain is null on a login form, which has no second password field.
     */
    public static RegisterFormValidateResult validate(String userName, String password, String passwordAgain) {
        UserNameValidateResult name;
        // Callers trim first; an empty name stops here without the pattern check.
        if (userName.isEmpty()) {
            name = UserNameValidateResult.EMPTY;
        } else if (!userName.matches("[A-Za-z0-9._@+-]+")) {
            name = UserNameValidateResult.INVALID;
        } else {
            name = UserNameValidateResult.OK;
        }

        PwdValidateResult pwd;
        if (password.isEmpty()) {
            pwd = PwdValidateResult.EMPTY;
        } else if (passwordAgain != null && password.length() < MIN_PWD_LENGTH) {
            pwd = PwdValidateResult.TOO_SHORT;
        } else {
            pwd = PwdValidateResult.OK;
        }

        PwdAgainValidateResult again;
        // Login form: there is no second field, so EQUAL leaves isValid down to the name and
        // password.
        if (passwordAgain == null) {
            again = PwdAgainValidateResult.EQUAL;
        } else if (passwordAgain.isEmpty()) {
            again = PwdAgainValidateResult.EMPTY;
        } else {
            // Exact, case-sensitive compare; "Secret" against "secret" gives NOT_EQUAL.
            again = password.equals(passwordAgain) ? PwdAgainValidateResult.EQUAL : PwdAgainValidateResult.NOT_EQUAL;
        }
        return new RegisterFormValidateResult(name, pwd, again);
    }

    public UserNameValidateResult getUserNameResult() {
        return userNameResult;
    }

    public PwdValidateResult getPwdResult() {
        return pwdResult;
    }

    public PwdAgainValidateResult getPwdAgainResult() {
        return pwdAgainResult;
    }

    /**
     * All three must pass; any EMPTY, INVALID, TOO_SHORT or NOT_EQUAL makes the form unsendable.
     */
    public boolean isValid() {
        return userNameResult == UserNameValidateResult.OK
                && pwdResult == PwdValidateResult.OK
                && pwdAgainResult == PwdAgainValidateResult.EQUAL;
    }
}
