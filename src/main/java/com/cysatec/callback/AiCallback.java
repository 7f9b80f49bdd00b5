/*
 * Declares one callback carrying a did, a contact and an AI message string.
 */
package com.cysatec.callback;

public interface AiCallback {
    public void AiResultCallback(String did, String contact, String aiMessage);
}
