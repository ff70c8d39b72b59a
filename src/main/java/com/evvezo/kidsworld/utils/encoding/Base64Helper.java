// No working decoder on purpose: the project decodes none of the code's hidden strings, so decode refuses.
package com.evvezo.kidsworld.utils.encoding;

/**
 * Stands for the Base64 decoder of AppUtils.decryptString, whose only input is a hidden string
 * that nothing uses. decryptString catches the refusal and returns null.
 */
public final class Base64Helper {

    private Base64Helper() {
    }

    public static byte[] decode(String input) {
        throw new UnsupportedOperationException("decoding hidden strings is not supported");
    }
}
