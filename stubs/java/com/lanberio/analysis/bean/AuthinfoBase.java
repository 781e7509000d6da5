// Stand-in for the live-class SDK (com.lanberio, not served): the auth info of a room, read with Gson.
package com.lanberio.analysis.bean;

public class AuthinfoBase {
}
