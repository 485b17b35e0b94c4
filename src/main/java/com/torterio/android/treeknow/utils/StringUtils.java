package com.torterio.android.treeknow.utils;

public class StringUtils {

    /**
     * A password is 6 to 16 letters and digits (R.string.input_password_hint tells the user).
     */
    public static boolean isPasswordValid(String password) {
        return password != null && password.matches("^[A-Za-z0-9]{6,16}$");
    }
}
