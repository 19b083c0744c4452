package com.DalbeVel.DragonFlightKakao.push;

/**
 * Holds the GCM sender id and the intent extra key shared by the push classes.
 */
public class CommonUtilities {
    // Google project id
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";
}
