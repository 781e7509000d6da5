// Stand-in for the live-class SDK (com.lanberio, not served): a vote's question type "qt" → the answer card: 2–6 options, or 30 true/false.
package com.lanberio.type;

import java.util.HashMap;
import java.util.Map;

public class QuestionType {
    public static final Map<Integer, Integer> questionMap = new HashMap<>();

    static {
        questionMap.put(0, 30);
        for (int options = 2; options <= 6; options++) {
            questionMap.put(options, options);
        }
    }
}
