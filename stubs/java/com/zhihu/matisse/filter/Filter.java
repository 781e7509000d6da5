// Stand-in for Matisse (com.zhihu.matisse, not served): base of the app's pick filters (the system picker takes no filters).
package com.zhihu.matisse.filter;

public abstract class Filter {
    /** 1 KB in bytes */
    public static final int K = 1024;
}
