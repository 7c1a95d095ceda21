/*
 * Orders discussions so those posted by the cached current user come first, and every other pair
 * compares equal. For example, with cached user id "7", dis1 by 7 and dis2 by 5 gives -1. It reads
 * SPUtil.getUserCache on every compare.
 */
package com.valtaren.valtaren.comparator;

import android.content.Context;

import com.valtaren.valtaren.model.Discuss;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

import java.util.Comparator;

public class DiscussUserComparator implements Comparator<Discuss> {

    private Context context;

    public DiscussUserComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Discuss dis1, Discuss dis2) {
        int flag = 0;
        User user;
        user = SPUtil.getUserCache(context);
        if (dis1.getUserId() != dis2.getUserId()) {
            if (user.getUserId().equals("" + dis1.getUserId()))
                flag = -1;
            else if (user.getUserId().equals("" + dis2.getUserId()))
                flag = 1;
        }
        return flag;
    }
}
