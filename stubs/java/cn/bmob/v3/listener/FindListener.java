// Stand-in for the Bmob SDK's FindListener (cn.bmob.v3): the callback, called on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {

    public abstract void done(java.util.List<T> list, BmobException e);
}
