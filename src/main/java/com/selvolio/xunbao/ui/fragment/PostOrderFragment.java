/*
 * Supplies only the fragment_post_order layout to BaseFragment and adds no fields or behaviour of
 * its own.
 */
package com.selvolio.xunbao.ui.fragment;

import com.selvolio.xunbao.R;
import com.selvolio.xunbao.base.BaseFragment;

/*
 * @Description 提交订单
 */
public class PostOrderFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_order;
    }

}
