// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

import com.lanberio.bean.DrawPointBean;
import java.util.ArrayList;

public interface ClientCallback {
    void publicDrawLineMsg(ArrayList<DrawPointBean> drawPoints);
}
