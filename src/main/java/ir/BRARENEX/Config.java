package ir.BRARENEX;

public interface Config {

    // CONSTANTS
    static final String YOUR_SERVER_URL = System.getProperty("server.base", "https://server.example/") + "index/registerdevice";

    /**
       * Google API project id registered to use GCM.
     */
    static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";

    /**
       * Tag used on log messages.
     */
    static final String TAG = "GCM Android Example";

    /**
     * Action string for the broadcast that asks the UI to display a message; sender and receiver
     * must use this same value.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "ir.BRARENEX.DISPLAY_MESSAGE";

    /**
     * Intent extra key under which that broadcast carries the message text.
     */
    static final String EXTRA_MESSAGE = "message";

}
