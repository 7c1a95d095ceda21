/*
 * Shows product HTML in a WebView. setUrl and onCreateView can arrive in either order; both call
 * loadHtml, which draws only once both the view and the HTML exist.
 */
package com.dorretro.pns.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;

/**
 * 商品详情页：显示商品介绍（HTML）
 */
public class FragmentGoodsDetail extends BaseFragment {

    private WebView webView;
    private String html;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goods_detail, container, false);
        webView = (WebView) v.findViewById(R.id.web_view);
        loadHtml();
        return v;
    }

    /**
     * 商品介绍可能先于页面创建到达，先保存，页面创建后再显示
     */
    public void setUrl(String html) {
        this.html = html;
        loadHtml();
    }

    private void loadHtml() {
        if (webView != null && html != null) {
            // The HTML is loaded as a string with a null base URL; a later setUrl reloads it into
            // the same view.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
}
