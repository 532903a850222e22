/*
 * Dismisses the held dialog on any click; the gender dialog's cancel label uses it.
 */
package com.selvolio.xunbao.ui.activity

import android.app.Dialog
import android.view.View

internal class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
