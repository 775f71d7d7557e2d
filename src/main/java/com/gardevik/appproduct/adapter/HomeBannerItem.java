/*
 * Supplies banner pages to BannerView. createView inflates a page and stores its image and title
 * views in fields. bind then fills those fields for one banner item. Because the views live in
 * instance fields, each bind writes into the page this instance created last, so the two calls
 * must pair on the same instance.
 */
package com.gardevik.appproduct.adapter;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.widget.banner.BannerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.BannerBean;
import com.gardevik.hyzmvp.R;

@Keep
public class HomeBannerItem implements BannerView.ItemHolder<BannerBean.DataBean> {
    private ImageView mBannerIV;
    private TextView mTitleTV;

    @Override
    public View createView(final Context context) {
        // Inflated without a parent, so no layout params are built here from the root's layout_
        // attributes.
        View item_view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
        mBannerIV = (ImageView) item_view.findViewById(R.id.mBannerIV);
        mTitleTV = (TextView) item_view.findViewById(R.id.mTitleTV);


        return item_view;
    }

    @Override
    public void bind(Context context, final BannerBean.DataBean item, int position) {
        // Any exception while binding is caught and dropped, so a failing item leaves the page as
        // it was before the call.
        try {
            // Glide's RoundedCorners takes its radius in pixels, so the corners are 16 px on every
            // screen density.
            RoundedCorners roundedCorners = new RoundedCorners(16);

            // 多张图片时只取第一张
            String firstImage = "" + item.getImageLink();
            // A link list such as "a.jpg,b.jpg" loads only "a.jpg". A null link is not split, and
            // the placeholder image is shown instead.
            if (item.getImageLink() != null && item.getImageLink().contains(",")) {
                firstImage = item.getImageLink().split(",")[0];
            }
            // The same drawable is used while loading and after a failed load, so the page never
            // shows an empty image area.
            Glide.with(context).load(firstImage).apply(RequestOptions.bitmapTransform(roundedCorners).placeholder(R.drawable.app_home_banner)
                    .error(R.drawable.app_home_banner)).into(mBannerIV);
            mTitleTV.setText(item.getDataTitle());
            // A tap on the image opens the detail page with fixed title, code and images=1 values.
            // After that, it counts the click under the "btn_banner" key through UMengManager.
            // Repeated taps return early and count nothing.
            mBannerIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseFragment.isDoubleClick()) {
                        return;
                    }
                    PageManager.getInstance().openPage(context, DomainManager.getH5Url(AppConstant.DETAIL) + "?dataId=" + item.getDataId() + "&title=工作动态&dataCode=GZDT&code=1&detailType=1" + "&images=" + "1");
                    UMengManager.getInstance().addClickSuccessNumber("btn_banner");
                }
            });
        } catch (Exception e) {

        }
    }
}
