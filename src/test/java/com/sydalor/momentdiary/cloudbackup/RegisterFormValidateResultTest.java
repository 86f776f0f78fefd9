/*
 * Calls RegisterFormValidateResult.validate(userName, password, passwordAgain) and reads each
 * field's own result along with isValid, which the tests expect to be false whenever one field
 * fails. A null third argument is the logging-in case, which skips the length and retype rules.
 */
package com.sydalor.momentdiary.cloudbackup;

import org.junit.Test;

import static com.sydalor.momentdiary.cloudbackup.RegisterFormValidateResult.validate;
import static org.junit.Assert.*;

/**
 * The checks of the account form (CloudBackupRegisterActivity): a new account needs a plain user
 * name and a password of six or more characters typed twice alike; logging in checks only that
 * both are filled.
 */
public class RegisterFormValidateResultTest {

    @Test
    public void theUserNameMustBeFilledWithPlainCharacters() {
        // An empty name gives EMPTY, while a space or non-ASCII letters give INVALID.
        assertEquals(RegisterFormValidateResult.UserNameValidateResult.EMPTY,
                validate("", "secret1", "secret1").getUserNameResult());
        assertEquals(RegisterFormValidateResult.UserNameValidateResult.INVALID,
                validate("al ice", "secret1", "secret1").getUserNameResult());
        assertEquals(RegisterFormValidateResult.UserNameValidateResult.INVALID,
                validate("日記", "secret1", "secret1").getUserNameResult());
        assertFalse(validate("al ice", "secret1", "secret1").isValid());
        // Dots, a plus, an at sign, a hyphen and an underscore are all accepted alongside letters
        // and digits.
        assertTrue(validate("alice.b+1@example-mail_x", "secret1", "secret1").isValid());
    }

    @Test
    public void aNewAccountNeedsSixCharactersTypedTwiceAlike() {
        // Five characters give TOO_SHORT, and six pass.
        RegisterFormValidateResult result = validate("alice", "abcde", "abcde");
        assertEquals(RegisterFormValidateResult.PwdValidateResult.TOO_SHORT, result.getPwdResult());
        assertFalse(result.isValid());
        assertTrue(validate("alice", "abcdef", "abcdef").isValid());

        // A retype that differs only in the last character gives NOT_EQUAL, and an empty retype
        // gives EMPTY instead.
        result = validate("alice", "abcdef", "abcdeg");
        assertEquals(RegisterFormValidateResult.PwdAgainValidateResult.NOT_EQUAL, result.getPwdAgainResult());
        assertFalse(result.isValid());
        result = validate("alice", "abcdef", "");
        assertEquals(RegisterFormValidateResult.PwdAgainValidateResult.EMPTY, result.getPwdAgainResult());
        assertFalse(result.isValid());
        // An empty password reports EMPTY rather than TOO_SHORT.
        assertEquals(RegisterFormValidateResult.PwdValidateResult.EMPTY, validate("alice", "", "").getPwdResult());
    }

    @Test
    public void loggingInWantsOnlyAFilledPassword() {
        // With null as the retype, three characters pass, because no length rule applies.
        assertTrue(validate("alice", "abc", null).isValid());
        RegisterFormValidateResult result = validate("alice", "", null);
        assertEquals(RegisterFormValidateResult.PwdValidateResult.EMPTY, result.getPwdResult());
        assertFalse(result.isValid());
    }
}
