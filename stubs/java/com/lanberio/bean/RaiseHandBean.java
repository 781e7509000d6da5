// Stand-in for the live-class SDK (com.lanberio, not served): the state of a raised hand.
package com.lanberio.bean;

public class RaiseHandBean {
    public boolean raiseHand2ServerResult;
    public String raiseHandUid;
    public int raiseHandServer2ClientState;
}
