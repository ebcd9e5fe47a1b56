/*
 * Wraps the JDK's basic encoder, so output uses the standard alphabet and '=' padding and never
 * contains line breaks.
 */
package com.calvotor.sharedplugin.playutils;

/**
 * Standard Base64 with padding, as the purchase receipts sent to Unity use.
 */
public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
