// Stand-in for the Bmob SDK's SaveListener (its cloud cannot be reached): answered on the main thread with the new objectId or the error.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {

	public abstract void done(T result, BmobException e);
}
