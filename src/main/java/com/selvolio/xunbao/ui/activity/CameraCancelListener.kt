/*
 * Dialog button listener that cancels its dialog, used by the camera permission prompt.
 */
package com.selvolio.xunbao.ui.activity

import android.content.DialogInterface

internal object CameraCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
