package com.pridaza.chs;

public final class Manifest {
    public final static class permission {
        /**
         * Prefixed with the application id com.pridaza.bwqs, not this Java package.
         */
        public final static String JPUSH_MESSAGE = "com.pridaza.bwqs.permission.JPUSH_MESSAGE";
    }
}
