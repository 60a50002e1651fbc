/*
 * Stand-in for cn.smssdk.EventHandler of the SMSSDK SMS verification service: the callback that
 * SMSSDK reports its results to. See SMSSDK.
 */
package cn.smssdk;

public class EventHandler {

    /**
     * Called when an SMSSDK request has finished.
     *
     * @param event  2 = a verification code was requested
     * @param result -1 = done, 0 = failed
     * @param data   null when done, the Throwable that says why when failed
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
