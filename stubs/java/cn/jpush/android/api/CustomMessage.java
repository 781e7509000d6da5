// Stand-in for JPush (cn.jpush.android, not served): a custom (pass-through) message as the push service delivers it.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
    public String contentType;
    public String title;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "', contentType='" + contentType
                + "', title='" + title + "'}";
    }
}
