// Stand-in for the Bmob SDK's FindListener (its cloud cannot be reached): answered on the main thread with the found objects or the error.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {

	public abstract void done(List<T> list, BmobException e);
}
