/*
 * Holds a single public string constant and has no behaviour of its own.
 */
package shady.samir.jesusfamily.MainActivities;

public class MainActivity {
    /** FCM server key sent with each notification. A placeholder: no real key belongs in the files. */
    public static final String KEY = "YOUR_FCM_SERVER_KEY";
}
