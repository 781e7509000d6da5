// Stand-in for the live-class SDK (com.lanberio, not served): a room broadcast's type "t" → the player's message.
package com.lanberio.type;

import java.util.HashMap;
import java.util.Map;

public class VoteType {
    public static final String VOTE_START = "voteStart";
    public static final String VOTE_END = "voteEnd";
    public static final String VOTE_CLOSE = "voteClose";
    public static final String VOTE_INFO = "voteInfo";
    public static final Map<String, Integer> voteMap = new HashMap<>();

    static {
        voteMap.put(VOTE_START, 35);
        voteMap.put(VOTE_END, 36);
        voteMap.put(VOTE_CLOSE, 37);
        voteMap.put(VOTE_INFO, 38);
    }
}
