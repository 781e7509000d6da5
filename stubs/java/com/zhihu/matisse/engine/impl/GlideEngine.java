// Stand-in for Matisse (com.zhihu.matisse, not served): the thumbnail loader of Matisse's own grid; the system picker draws its own, so it has nothing to load.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
