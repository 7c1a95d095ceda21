/*
 * Binds each Article to a row from fragment_article_item, showing title, summary, author, class
 * name, date and collect count. Each row's six TextViews are found once at inflation and kept in a
 * ViewHolder tag, so scrolling only rebinds text. The list the caller passes in is kept and read
 * directly for count, item and row.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Article;

import java.util.List;

/**
 * 文章列表（名医讲堂、医生文章）：标题、摘要、作者、分类、日期和收藏数
 */
public class FragmentArticleAdapter extends BaseAdapter {

	private List<Article> articles;
	private Context context;

	/**
	 * Stores the caller's list, not a copy, so changes made to it appear after the list is
	 * refreshed.
	 */
	public FragmentArticleAdapter(Context context, List<Article> articles) {
		this.context = context;
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with the parent for layout params but not attached; the ListView attaches
			// it.
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_article_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvSummary = (TextView) convertView.findViewById(R.id.tvSummary);
			viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			viewHolder.tvClassName = (TextView) convertView.findViewById(R.id.tv_classname);
			viewHolder.tvArticleDate = (TextView) convertView.findViewById(R.id.tv_ArticleDate);
			viewHolder.tvCollectCount = (TextView) convertView.findViewById(R.id.tvCollectCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The row's position indexes straight into the stored list.
		Article art = articles.get(position);
		viewHolder.tvTitle.setText(art.getTitle());
		viewHolder.tvSummary.setText(art.getSummary());
		viewHolder.tvAuthor.setText(art.getAuthor());
		viewHolder.tvClassName.setText(art.getClassName());
		viewHolder.tvArticleDate.setText(art.getArticleDate());
		// The count is appended after the label, e.g. 12 shows as "收藏 12".
		viewHolder.tvCollectCount.setText("收藏 " + art.getCollectCount());
		return convertView;
	}

	/**
	 * Caches the row's TextViews so getView does not search the view tree again for recycled rows.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvSummary;
		TextView tvAuthor;
		TextView tvClassName;
		TextView tvArticleDate;
		TextView tvCollectCount;
	}
}
