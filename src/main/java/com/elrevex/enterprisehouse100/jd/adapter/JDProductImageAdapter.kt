/*
 * Shows each cart product's image_url through the shared ImageLoader, using display options built
 * from the ic_default image; image_urls is not read here.
 */
package com.elrevex.enterprisehouse100.jd.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.jd.bean.CartProduct
import com.elrevex.enterprisehouse100.util.DisplayOptions

/**
 * The caller's layout is expected to contain jd_detail_iv_image.
 */
class JDProductImageAdapter(layoutResId: Int, data: List<CartProduct>) : BaseQuickAdapter<CartProduct, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: CartProduct) {
        ImageLoader.getInstance().displayImage(item.product.image_url, helper.getView<ImageView>(R.id.jd_detail_iv_image),
                DisplayOptions.forResource(R.mipmap.ic_default))
    }
}
