// Stand-in for the live-class SDK (com.lanberio, not served): a whiteboard point (no whiteboard is drawn).
package com.lanberio.bean;

public class DrawPointBean {
}
