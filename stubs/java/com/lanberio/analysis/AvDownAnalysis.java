// Stand-in for the live-class SDK (com.lanberio, not served): media statistics, not collected.
package com.lanberio.analysis;

public class AvDownAnalysis {
    private static final AvDownAnalysis INSTANCE = new AvDownAnalysis();

    public static AvDownAnalysis getInstance() {
        return INSTANCE;
    }

    public void release() {
    }

    public void setAnalysisCollectUtils(AnalysisCollectUtils utils) {
    }

    public void sendMediaTime(boolean audio, String prefix, int handle) {
    }

    public void sendMediaLoadFailed(String prefix, int handle) {
    }

    public void setmediaLoadTimeTemp(boolean audio, String prefix, int handle) {
    }
}
