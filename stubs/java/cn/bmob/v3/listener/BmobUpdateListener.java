// Stand-in for the Bmob SDK's BmobUpdateListener (cn.bmob.v3): the result of BmobUpdateAgent.update.
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {

    /** status: 0 new version, 1 none, -1 time out (network), 2 empty field. */
    void onUpdateReturned(int status, UpdateResponse response);
}
