/*
 * Shows and edits the signed-in user's profile: on every resume it fills the rows from the user
 * held by UserManager, and its rows open other editing screens, a bottom gender dialog, a date
 * picker or the avatar flow. The avatar flow runs in order: the storage grant creates the cropping
 * FragmentPresenter, the camera grant starts a photo, onActivityResult saves and uploads the
 * image, and the returned url is stored on the user and drawn as a circle. Gender and birthday go
 * to the server through one edit call and, on success, are written into currentUser, the labels
 * and UserManager.
 */
package com.selvolio.xunbao.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.joker.api.Permissions4M
import com.joker.api.wrapper.ListenerWrapper
import com.util.DateFormatter
import com.selvolio.xunbao.R
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.User
import com.selvolio.xunbao.presenter.FragmentPresenter
import com.selvolio.xunbao.util.ToastUtils
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

class SettingActivity : BaseActivity() {
    /**
     * Created only when storage permission is granted; while null, the avatar row asks for storage
     * again instead of the camera.
     */
    private var imagePicker: FragmentPresenter? = null
    /**
     * Set only by loadUserInfo from the stored user; while it is null, updateSexAndBirthday sends
     * nothing.
     */
    var currentUser: User? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        requestStoragePermission()
        title = getString(R.string.setting)
        bindClickListeners()
    }

    private fun requestStoragePermission() {
        Permissions4M.get(this@SettingActivity)
                .requestForce(true)
                .requestUnderM(true)
                .requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestCodes(1)
                .requestListener(object : ListenerWrapper.PermissionRequestListener {
                    override fun permissionGranted(id: Int) {
                        // Builds the picker once, with cropping switched on at creation.
                        if (imagePicker == null) {
                            imagePicker = FragmentPresenter(this@SettingActivity)
                            imagePicker!!.setCropEnabled(true)
                        }
                    }

                    override fun permissionDenied(id: Int) {
                        ToastUtils.show("请允许读取文件和相机权限")
                    }

                    override fun permissionRationale(id: Int) {
                        ToastUtils.show("请允许读取文件权限")
                    }
                })
                .requestCustomRationaleListener(object : ListenerWrapper.PermissionCustomRationaleListener {
                    override fun permissionCustomRationale(id: Int) {
                        // The positive button asks again for the same permission, this time
                        // through requestOnRationale with code 2.
                        AlertDialog.Builder(this@SettingActivity)
                                .setMessage("请允许读取文件权限")
                                .setPositiveButton("确定") { dialog, which -> Permissions4M.get(this@SettingActivity).requestOnRationale().requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).requestCodes(2).request() }
                                .show()
                    }
                })
                .requestPageType(0)
                .requestPage(object : ListenerWrapper.PermissionPageListener {
                    override fun pageIntent(id: Int, intent: Intent) {
                        // The intent comes from the library and is started only if the user
                        // confirms; the negative button just cancels the dialog.
                        AlertDialog.Builder(this@SettingActivity)
                                .setMessage("请允许读取文件权限")
                                .setPositiveButton("确定") { dialog, which -> this@SettingActivity.startActivity(intent) }
                                .setNegativeButton("取消", PermissionCancelListener)
                                .show()
                    }
                })
                .request()
    }

    private fun requestCameraPermission() {
        // Same chain as requestStoragePermission but for the camera, with codes 3 and 4 and its
        // own prompts; it is reached only from the avatar row once imagePicker exists.
        Permissions4M.get(this@SettingActivity)
                .requestForce(true)
                .requestUnderM(true)
                .requestPermissions(Manifest.permission.CAMERA)
                .requestCodes(3)
                .requestListener(object : ListenerWrapper.PermissionRequestListener {
                    override fun permissionGranted(id: Int) {
                        // The picker comes from the storage grant, so a camera grant without it
                        // does nothing.
                        if (imagePicker != null) {
                            imagePicker!!.takePhoto("")
                        }
                    }

                    override fun permissionDenied(id: Int) {
                        ToastUtils.show("请允许相机权限")
                    }

                    override fun permissionRationale(id: Int) {
                        ToastUtils.show("请允许相机权限")
                    }
                })
                .requestCustomRationaleListener(object : ListenerWrapper.PermissionCustomRationaleListener {
                    override fun permissionCustomRationale(id: Int) {
                        AlertDialog.Builder(this@SettingActivity)
                                .setMessage("请允许相机权限")
                                .setPositiveButton("确定") { dialog, which -> Permissions4M.get(this@SettingActivity).requestOnRationale().requestPermissions(Manifest.permission.CAMERA).requestCodes(4).request() }
                                .show()
                    }
                })
                .requestPageType(0)
                .requestPage(object : ListenerWrapper.PermissionPageListener {
                    override fun pageIntent(id: Int, intent: Intent) {
                        AlertDialog.Builder(this@SettingActivity)
                                .setMessage("请允许相机权限")
                                .setPositiveButton("确定") { dialog, which -> this@SettingActivity.startActivity(intent) }
                                .setNegativeButton("取消", CameraCancelListener)
                                .show()
                    }
                })
                .request()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Hands the system result to Permissions4M, which dispatches to the listeners registered
        // in the two request methods.
        Permissions4M.onRequestPermissionsResult(this@SettingActivity, requestCode, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun bindClickListeners() {
        // Example: storage is denied at startup, so imagePicker is null and a tap asks for storage
        // again; after a grant, the next tap asks for the camera and takes a photo.
        findViewById<View>(R.id.ll_avatar).setOnClickListener { if (null == imagePicker) requestStoragePermission() else requestCameraPermission() }

        findViewById<View>(R.id.ll_gender).setOnClickListener { showGenderDialog() }

        // No result is read back here; the label refreshes only through loadUserInfo in onResume.
        findViewById<View>(R.id.ll_nickname).setOnClickListener { openActivity(ChangeNameActivity::class.java) }

        // ModifyUserInfoActivity serves two rows: the "type" extra is 1 from the personal
        // statement row and 2 from the contact address row.
        findViewById<View>(R.id.ll_personal_statement).setOnClickListener {
            val intent = Intent(this@SettingActivity, ModifyUserInfoActivity::class.java)
            intent.putExtra("type", 1)
            openActivity(intent)
        }

        findViewById<View>(R.id.ll_contact_address).setOnClickListener {
            val intent = Intent(this@SettingActivity, ModifyUserInfoActivity::class.java)
            intent.putExtra("type", 2)
            openActivity(intent)
        }
        findViewById<View>(R.id.ll_birthday).setOnClickListener {
            // Only the first three of the six column flags are on, and the chosen date is
            // formatted as yyyy-MM-dd, so any time part is dropped.
            val pvTime = TimePickerView.Builder(this@SettingActivity, TimePickerView.OnTimeSelectListener { date, v ->
                val birthday = DateFormatter.formatTime("yyyy-MM-dd", date.time)
                // Gender 0 makes the success handler update only the birthday, leaving sex and the
                // gender label unchanged.
                updateSexAndBirthday(0, birthday)

            }).setType(booleanArrayOf(true, true, true, false, false, false)).build()
            pvTime.setDate(Calendar.getInstance())
            pvTime.show()
        }

        findViewById<Button>(R.id.btn_sign_out).setOnClickListener {
            // Calls UserManager's logout and then closes this screen without waiting for any
            // result.
            UserManager.getInstance(this@SettingActivity).logout()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume, not just in onCreate, picks up user changes stored while
        // another screen was in front.
        loadUserInfo()
    }

    private fun loadUserInfo() {
        val user = UserManager.getInstance(this@SettingActivity).user
        if (null != user) {
            this.currentUser = user

            // Resets to the default icon first so an avatar from an earlier load does not linger
            // when the user has no image url.
            findViewById<ImageView>(R.id.iv_avatar).setImageResource(R.drawable.icon_avatar)
            // changeimgurl, set after an upload, wins over headimgurl. Example: changeimgurl empty
            // and headimgurl set loads headimgurl; with both empty the default icon stays.
            if (TextUtils.isEmpty(currentUser!!.changeimgurl)) {
                if (!TextUtils.isEmpty(currentUser!!.headimgurl)) {
                    loadAvatar(currentUser!!.headimgurl, findViewById(R.id.iv_avatar))
                }
            } else {
                loadAvatar(currentUser!!.changeimgurl, findViewById(R.id.iv_avatar))
            }
            // sex: 1 = male, 2 = female
            if (currentUser!!.sex == 1) {
                // Any other sex value, such as 0, leaves tv_gender with its previous text.
                findViewById<TextView>(R.id.tv_gender).text = "男"
            }
            if (currentUser!!.sex == 2) {
                findViewById<TextView>(R.id.tv_gender).text = "女"
            }
            // These fields are set with no empty check, so an empty value clears its label.
            findViewById<TextView>(R.id.tv_birthday).text = currentUser!!.birthday
            findViewById<TextView>(R.id.tv_nickname).text = currentUser!!.nickname
            findViewById<TextView>(R.id.tv_id).text = currentUser!!.random
            findViewById<TextView>(R.id.tv_personal_statement).text = currentUser!!.explain
            findViewById<TextView>(R.id.tv_contact_address).text = currentUser!!.address
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result is passed to the picker with a listener; when the listener gets a
        // bitmap, the bitmap is saved to a path and that path is uploaded.
        imagePicker!!.onActivityResult(requestCode, resultCode, data, object : FragmentPresenter.OnImageListener {
            override fun onImageResult(bitmap: Bitmap, uri: String) {
                val path = imagePicker!!.saveBitmap(bitmap)
                uploadAvatar(path)
            }
        })
    }

    private fun uploadAvatar(path: String) {
        // subscribeOn runs the request on the io scheduler and observeOn brings results back to
        // the main thread, which the handler needs because it touches views.
        ApiManager.getInstance().changeHeadImg(UserManager.getInstance(this@SettingActivity).userId, path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<String>() {
            override fun onHandleSuccess(url: String) {
                onAvatarUploaded(url)
            }

            private fun onAvatarUploaded(url: String) {
                // Reads the user again from UserManager rather than currentUser, sets the returned
                // url as changeimgurl and stores it, so later loads prefer it over headimgurl.
                val user = UserManager.getInstance(this@SettingActivity).user
                user!!.changeimgurl = url
                UserManager.getInstance(this@SettingActivity).setUser(user)
                loadAvatar(user.changeimgurl, findViewById(R.id.iv_avatar))
            }
        })
    }

    /**
     * Loads the url as a centre-cropped bitmap, then overrides setResource to wrap it in a
     * RoundedBitmapDrawable marked circular, so the view shows a round avatar rather than the
     * square bitmap.
     */
    fun loadAvatar(url: String, imageView: ImageView) {
        Glide.with(hostActivity).load(url).asBitmap().centerCrop().into(object : BitmapImageViewTarget(imageView) {
            override fun setResource(resource: Bitmap) {
                val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resource)
                circularBitmapDrawable.isCircular = true
                imageView.setImageDrawable(circularBitmapDrawable)
            }
        })
    }

    private fun showGenderDialog() {

        // 0 until a choice is made: 1 = male, 2 = female
        var gender = 0
        // The window is pinned to the bottom, spans the full width and wraps its content height,
        // with the bottom dialog style and animation.
        val dialog = Dialog(this@SettingActivity, R.style.BottomDialogStyle)
        @SuppressLint("InflateParams") val contentView = layoutInflater.inflate(R.layout.dialog_choose_gender, null)
        val window = dialog.window
        window!!.setContentView(contentView)
        window.setGravity(Gravity.BOTTOM)
        val wlp = window.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = wlp
        window.setWindowAnimations(R.style.BottomDialogAnim)
        dialog.show()

        // Highlights the stored choice, but gender stays 0, so confirming without tapping an
        // option shows the toast even when a sex is stored.
        val user = UserManager.getInstance(this@SettingActivity).user
        if (null != user) {
            if (user.sex == 1) {
                contentView.findViewById<TextView>(R.id.tv_man).setTextColor(ContextCompat.getColor(this@SettingActivity, R.color.colorAccent))
            }
            if (user.sex == 2) {
                contentView.findViewById<TextView>(R.id.tv_woman).setTextColor(ContextCompat.getColor(this@SettingActivity, R.color.colorAccent))
            }
        }

        // Each option tap records its value in the captured gender and recolours both labels, so
        // after a tap only that option is in the accent colour.
        contentView.findViewById<View>(R.id.tv_man).setOnClickListener {
            gender = 1
            contentView.findViewById<TextView>(R.id.tv_man).setTextColor(ContextCompat.getColor(this@SettingActivity, R.color.colorAccent))
            contentView.findViewById<TextView>(R.id.tv_woman).setTextColor(ContextCompat.getColor(this@SettingActivity, R.color.colorPersionalCommonText))
        }

        contentView.findViewById<View>(R.id.tv_woman).setOnClickListener {
            gender = 2
            contentView.findViewById<TextView>(R.id.tv_man).setTextColor(ContextCompat.getColor(this@SettingActivity, R.color.colorPersionalCommonText))
            contentView.findViewById<TextView>(R.id.tv_woman).setTextColor(ContextCompat.getColor(this@SettingActivity, R.color.colorAccent))
        }

        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Example: tapping the woman label sets gender to 2, and confirm sends 2 with an empty
            // birthday, which the success handler skips; with gender 0 the dialog stays open.
            if (gender == 0) {
                ToastUtils.show("请选择性别")
            } else {
                updateSexAndBirthday(gender, "")
                dialog.dismiss()
            }
        }
        // Cancel closes the dialog without any request or change to the user.
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener(DialogDismissListener(dialog))
    }

    /**
     * Sends one edit request with the given gender and birthday and blank values for the other
     * fields; callers pass gender 0 for a birthday change and an empty birthday for a gender
     * change.
     */
    private fun updateSexAndBirthday(gender: Int, birthday: String) {
        if (currentUser != null) {
            // The loading indicator is hidden again in both the success and the error handler
            // below.
            showLoading("")
            ApiManager.getInstance().editUserInfo(currentUser!!.id, "", gender, "", birthday, "", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<String>() {
                override fun onHandleSuccess(result: String) {
                    onSexAndBirthdaySaved(result)
                }

                private fun onSexAndBirthdaySaved(result: String) {
                    hideLoading()
                    if (gender == 1) {
                        currentUser!!.sex = gender
                        findViewById<TextView>(R.id.tv_gender).text = "男"
                    }
                    if (gender == 2) {
                        currentUser!!.sex = gender
                        findViewById<TextView>(R.id.tv_gender).text = "女"
                    }
                    if (!TextUtils.isEmpty(birthday)) {
                        findViewById<TextView>(R.id.tv_birthday).text = birthday
                        currentUser!!.birthday = birthday
                    }
                    // Writes the edited currentUser back so the next loadUserInfo, run on resume,
                    // shows the same values.
                    UserManager.getInstance(this@SettingActivity).user = currentUser
                }

                override fun onHandleError(message: String) {
                    // Keeps the base error handling and only adds hiding the indicator;
                    // currentUser and the labels stay unchanged.
                    super.onHandleError(message)
                    hideLoading()
                }
            })
        }
    }
}
