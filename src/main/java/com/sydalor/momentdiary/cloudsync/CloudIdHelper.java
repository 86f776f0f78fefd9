package com.sydalor.momentdiary.cloudsync;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The cloud id of an account: made from its e-mail address, always the same for the same address
 * (case aside), so a screen can work it out again at sign-in.
 */
public final class CloudIdHelper {

    private CloudIdHelper() {
    }

    public static String toCloudId(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase(Locale.US).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder("md");
            for (int i = 0; i < 10; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
