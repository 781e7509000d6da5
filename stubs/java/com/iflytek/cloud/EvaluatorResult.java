// Stand-in for iFlytek MSC (com.iflytek.cloud, not served; speech evaluation): the result XML.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String result;

    public EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
