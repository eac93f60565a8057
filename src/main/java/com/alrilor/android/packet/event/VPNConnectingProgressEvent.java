/*
 * Carries one int progress value under the type string "ipc-vpn-connecting-progress". No range is
 * enforced, and newInstance returns an object whose progress is 0 until setProgress is called.
 */
package com.alrilor.android.packet.event;

public class VPNConnectingProgressEvent extends WebviewEvent{

    public static final String EVENT_TYPE = "ipc-vpn-connecting-progress";

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    public VPNConnectingProgressEvent(){

    }

    public VPNConnectingProgressEvent(int progress) {
        this.progress = progress;
    }


    @Override
    public VPNConnectingProgressEvent newInstance(){
        return new VPNConnectingProgressEvent();
    }

}
