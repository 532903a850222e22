/*
 * Shows the shipping address screen: it inflates its layout and sets the title, with no other
 * behavior here.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle

import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity

class ShippingAddressActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipping_address)
        setTitle(R.string.my_shipping_address)
    }

}
