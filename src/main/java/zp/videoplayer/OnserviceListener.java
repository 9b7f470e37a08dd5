/*
 * Callback interface that hands a single text message to its implementer.
 */
package zp.videoplayer;

public interface OnserviceListener {
    public void serviceListener(String msg);
}
