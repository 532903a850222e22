/*
 * Shows the signed-in user's name, round avatar and account balance, refreshes them on every
 * resume, and sends taps on the menu rows to other screens. refreshUserInfo does nothing until
 * onViewCreated has set viewCreated. After that it reads the cached User from UserManager, and
 * loadMoney fetches the balance off the main thread and writes it into both the label and the
 * cached user. loadAvatar has Glide decode the image and shows the bitmap as a circle. Wallet,
 * avatar, certification and feedback taps pass a login check first; the three HelpActivity entries
 * skip it and differ only by their type extra.
 */
package com.selvolio.xunbao.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonObject;
import com.selvolio.xunbao.R;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.base.BaseFragment;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.presenter.FragmentPresenter;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.net.retrofit.BaseObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.selvolio.xunbao.ui.activity.CertificationInfoActivity;
import com.selvolio.xunbao.ui.activity.FeedbackActivity;
import com.selvolio.xunbao.ui.activity.HelpActivity;
import com.selvolio.xunbao.ui.activity.SettingActivity;
import com.selvolio.xunbao.ui.activity.WalletActivity;

/*
 * @Description 个人中心
 */
public class PersonalCenterFragment extends BaseFragment {
    @BindView(R.id.img_avatar)
    ImageView imgAvatar;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_money)
    TextView textMoney;
    private FragmentPresenter presenter;
    /**
     * Set once the view exists; refreshUserInfo returns early while it is false because it writes
     * straight into the bound views.
     */
    private boolean viewCreated = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new FragmentPresenter(this);
        presenter.init(true);
        // Set last, after presenter setup, so any later refresh finds the views bound.
        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次resume时更新数据
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        if (!viewCreated) {
            return;
        }
        // A null user means no one is cached as signed in, and the else branch then shows
        // placeholder text and the default avatar.
        final User user = UserManager.getInstance(getContext()).getUser();
        if (user != null) {
            // Starts the asynchronous balance request first; textMoney keeps its previous text
            // until the reply arrives.
            loadMoney(user);
            textName.setText(user.getNickname());
            // Resets to the default icon before any load, so a previous user's image is not left
            // showing and the icon stays when neither URL is set.
            imgAvatar.setImageResource(R.drawable.icon_avatar);

            //加载头像的Bitmap
            if (TextUtils.isEmpty(user.getChangeimgurl())) {
                if (!TextUtils.isEmpty(user.getHeadimgurl())) {
                    loadAvatar(user.getHeadimgurl(), imgAvatar);
                }
            } else {
                loadAvatar(user.getChangeimgurl(), imgAvatar);
            }
        } else {
            textName.setText(getString(R.string.app_name));
            textMoney.setText("账户余额");
            imgAvatar.setImageResource(R.drawable.icon_avatar);
        }
    }


    /**
     * Asynchronous. Only the success callback is handled here. While the view exists it writes the
     * balance into the given user and stores that user back through UserManager.
     */
    public void loadMoney(final User user) {
        // The request runs on an io thread and the callback on the main thread, which the view
        // updates in updateMoney require.
        ApiManager.getInstance().getAccountBalance(user.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        // The success payload is cast to JsonObject and must carry a money field.
                        updateMoney((JsonObject) o);
                    }

                    /**
                     * 设置用户账户余额
                     */
                    protected void updateMoney(JsonObject jsonObject) {
                        // A balance that arrives after the view is gone is dropped.
                        if (getView() == null) {
                            return;
                        }
                        // money arrives as a string and is parsed as a float, so "12.5" shows as
                        // 账户余额:12.5; a non-numeric value makes parseFloat throw
                        // NumberFormatException.
                        user.setMoney(Float.parseFloat(jsonObject.get("money").getAsString()));
                        SpannableString string = new SpannableString("账户余额:" + user.getMoney());
                        // Index 5 is the length of the prefix 账户余额:, so only the amount is
                        // coloured; changing the prefix means changing this offset.
                        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                                5, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textMoney.setText(string);

                        // 获取账户信息成功时，更新本地user数据
                        UserManager.getInstance(getContext()).setUser(user);
                    }
                });
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_persional_center;
    }

    @OnClick({R.id.ll_wallet, R.id.img_avatar, R.id.linear_my_certification_info, R.id.tv_feedback,
            R.id.linear_service_or_help, R.id.ll_game_introduction, R.id.ll_game_rules})
    public void onClick(View view) {
        // Each login-gated case opens its screen only when UserManager.checkLogin(this, true)
        // returns true.
        switch (view.getId()) {
            //钱包
            case R.id.ll_wallet:
                if (UserManager.checkLogin(this, true)) {
                    openActivity(WalletActivity.class);
                }
                break;
            //头像
            case R.id.img_avatar:
                if (UserManager.checkLogin(this, true)) {
                    openActivity(SettingActivity.class);
                }
                break;
            //我的认证信息
            case R.id.linear_my_certification_info:
                if (UserManager.checkLogin(this, true)) {
                    openActivity(CertificationInfoActivity.class);
                }
                break;
            //意见反馈
            case R.id.tv_feedback:
                if (UserManager.checkLogin(this, true)) {
                    openActivity(FeedbackActivity.class);
                }
                break;
            //帮助
            case R.id.linear_service_or_help:
                // Help, game rules and game introduction all open HelpActivity, told apart only by
                // type 0, 1 and 2.
                Intent intentHelp = new Intent(getContext(), HelpActivity.class);
                intentHelp.putExtra("type", 0);
                openActivity(intentHelp);
                break;
            //游戏规则 type传到下个页面
            case R.id.ll_game_rules:
                Intent intentRules = new Intent(getContext(), HelpActivity.class);
                intentRules.putExtra("type", 1);
                openActivity(intentRules);
                break;
            //游戏介绍 type传到下个页面
            case R.id.ll_game_introduction:
                Intent intentIntroduction = new Intent(getContext(), HelpActivity.class);
                intentIntroduction.putExtra("type", 2);
                openActivity(intentIntroduction);
                break;
            default:
                break;
        }
    }


    /**
     * 加载头像图片
     */
    public void loadAvatar(String url, final ImageView imageView) {
        // Bound to the hosting activity; the URL is decoded to a Bitmap and centre-cropped to the
        // view.
        Glide.with(getActivity())
                .load(url)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap res) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), res);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }


}
