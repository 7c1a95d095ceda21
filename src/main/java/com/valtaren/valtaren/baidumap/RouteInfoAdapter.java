/*
 * ArrayAdapter of RouteLine objects whose constructor only forwards to ArrayAdapter, so rows come
 * from the default getView: the given layout filled with each route's toString().
 */
package com.valtaren.valtaren.baidumap;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public class RouteInfoAdapter extends ArrayAdapter<RouteLine> {

    private int resoutceId;

    private Context mContext;

    public RouteInfoAdapter(Context context, int textViewResourceId, List<RouteLine> objects) {
        super(context, textViewResourceId, objects);

    }
}
