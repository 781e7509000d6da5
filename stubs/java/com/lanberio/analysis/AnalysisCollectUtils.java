// Stand-in for the live-class SDK (com.lanberio, not served): usage statistics, not collected.
package com.lanberio.analysis;

public class AnalysisCollectUtils {

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setCurrentTime(long time) {
    }

    public void seek(long from, int to) {
    }

    public void collectCodeStatusInfo(int code, String message) {
    }

    public static class Builder {
        public Builder setCourseStartTime(long time) {
            return this;
        }

        public Builder setSysId(String id) {
            return this;
        }

        public Builder setRoomId(String id) {
            return this;
        }

        public Builder setRole(int role) {
            return this;
        }

        public Builder setLive(boolean live) {
            return this;
        }

        public Builder setCourseType(String type) {
            return this;
        }

        public Builder setApiId(String id) {
            return this;
        }

        public AnalysisCollectUtils build() {
            return new AnalysisCollectUtils();
        }
    }
}
