/*
 * Loads the list items for a "more" screen and hands them to a MoreView. requestHttp sends a GET
 * to the given URL with the token as the "key" parameter. On success it checks the base response
 * and parses line items only if that check passes, then fills in a few items from the person and
 * passes the list to loadData. An empty list, whether from a failed check or from an empty
 * response, is followed by showEmptyView. A network failure passes only the error text to
 * loadError.
 */
package com.norvetra.base.presenter;

import android.content.Context;

import com.norvetra.activity.more.TableLineItem;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MorePresenter {

    private MoreView moreView;

    public MorePresenter(MoreView moreView) {
        this.moreView = moreView;
    }

    public void requestHttp(final Context context, final MyPerson person, String token, String url) {
        PridazaHttpParams p = new PridazaHttpParams();
        p.put("key", token);
        PridazaClient.get(context, url, p, new RequestInterface() {
            @Override
            public void onSuccess(int resCode, JSONObject json) {
                super.onSuccess(resCode, json);
                List<TableLineItem> list = new ArrayList<>();
                BaseModel bModel = ParseJSON.baseValidate(json);
                // If the base check fails, list stays the empty ArrayList created above, so the
                // view still gets loadData followed by showEmptyView rather than an error.
                if (ParseJSON.baseModel(context, bModel)) {
                    list = JxParse.parseLineItem(json);
                }
                Helper.log("list:" + list);
                formatItem(person, list);
                moreView.loadData(list);
                if (list.size() == 0) {
                    moreView.showEmptyView();
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                moreView.loadError(error);
            }
        });
    }

    /**
     * Changes the parsed items in place before they reach the view: an item with fun type 127 gets
     * the person's avatar and nickname, and one with type 121 gets the user name as subtitle; all
     * other types are left as parsed.
     */
    private void formatItem(MyPerson person, List<TableLineItem> list) {
        for (TableLineItem item : list) {
            if (item.getFunType() == 127) {
                item.setIconUrl(person.getAvatar());
                item.setTitle(person.getNickName());
            } else if (item.getFunType() == 121) {
                item.setSubTitle(person.getUserName());
            }
        }
    }
}
