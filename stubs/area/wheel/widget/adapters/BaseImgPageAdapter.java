// Stand-in for the wheel library's BaseImgPageAdapter (not served): a ViewPager adapter over a data list; subclasses make each page in bindData.
package area.wheel.widget.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImgPageAdapter<T> extends PagerAdapter {

	protected Context mContext;
	protected List<T> mData = new ArrayList<T>();

	public BaseImgPageAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<T> data) {
		mData = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	/** The page view for data, the index-th item. */
	public abstract View bindData(T data, int index);

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = bindData(mData.get(position), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
