package com.selvolio.xunbao.net.api;

import a.a.e_2;

import com.google.gson.m;
import com.selvolio.xunbao.bean.Ad;
import com.selvolio.xunbao.bean.BoxLocation;
import com.selvolio.xunbao.bean.CertificationInfo;
import com.selvolio.xunbao.bean.FeedbackData;
import com.selvolio.xunbao.bean.HttpResult;
import com.selvolio.xunbao.bean.OpenBoxResult;
import com.selvolio.xunbao.bean.Record;
import com.selvolio.xunbao.bean.ShareInfo;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.bean.WithDrawRecord;

import d.b.d_2;
import d.b.e;
import d.b.f;
import d.b.o;
import d.b.u;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ApiService {

    //显示盒子在地图上
    @e
    @o(a = "index.php?c=api&m=box_make")
    e_2<HttpResult<ArrayList<BoxLocation>>> getBoxLocations(@d_2 Map<String, String> options);

    //开启盒子
    @e
    @o(a = "index.php?c=Api&m=turn_on_box")
    e_2<HttpResult<ArrayList<BoxLocation>>> turnOnBox(@d_2 Map<String, String> options);

    //请求用户认证
    @e
    @o(a = "index.php?c=api&m=cert")
    e_2<HttpResult<m>> certify(@d_2 Map<String, String> options);

    //开宝箱
    @e
    @o(a = "index.php?c=Api&m=open_box_one")
    e_2<HttpResult<OpenBoxResult>> openBox(@d_2 Map<String, String> options);

    //微信登录
    @e
    @o(a = "index.php?c=wechatLogin&m=wechatLogin")
    e_2<HttpResult<User>> wechatLogin(@d_2 Map<String, String> options);

    //认证信息
    @e
    @o(a = "index.php?c=api&m=cert_info")
    e_2<HttpResult<CertificationInfo>> getCertInfo(@d_2 Map<String, String> options);

    //账户余额
    @e
    @o(a = "index.php?c=api&m=account_balance")
    e_2<HttpResult<m>> getAccountBalance(@d_2 Map<String, String> options);

    //寻宝记录
    @e
    @o(a = "index.php?c=api&m=treasure_hunt")
    e_2<HttpResult<List<Record>>> getTreasureHuntRecords(@d_2 Map<String, String> options);

    //更换头像
    @e
    @o(a = "index.php?c=Api&m=changeHeadImg")
    e_2<HttpResult<String>> changeHeadImg(@d_2 Map<String, String> options);

    //支付宝支付
    @e
    @o(a = "index.php?c=Alipay&m=pay")
    e_2<HttpResult<String>> alipayPay(@d_2 Map<String, String> options);

    //支付宝支付return url
    @e
    @o(a = "index.php?c=Alipay&m=return_url")
    e_2<HttpResult<String>> alipayReturn(@d_2 Map<String, String> options);

    //充值
    @e
    @o(a = "index.php?c=Api&m=recharge")
    e_2<HttpResult<String>> recharge(@d_2 Map<String, String> options);

    //微信支付
    @e
    @o(a = "index.php?c=Wxpay&m=pay")
    e_2<HttpResult<m>> wxPay(@d_2 Map<String, String> options);

    //微信支付return url
    @e
    @o(a = "index.php?c=Wxpay&m=wx_return_url")
    e_2<HttpResult<String>> wxPayReturn(@d_2 Map<String, String> options);

    //提现
    @e
    @o(a = "index.php?c=api&m=withdrawals")
    e_2<HttpResult<String>> withdraw(@d_2 Map<String, String> options);

    //提现记录
    @e
    @o(a = "index.php?c=api&m=presentrecord")
    e_2<HttpResult<WithDrawRecord>> getWithdrawRecords(@d_2 Map<String, String> options);

    //查看问题反馈
    @e
    @o(a = "index.php?c=api&m=feedback")
    e_2<HttpResult<FeedbackData>> getFeedback(@d_2 Map<String, String> options);

    //问题反馈详情
    @f(a = "index.php?c=api&m=feedback_details")
    e_2<HttpResult<m>> getFeedbackDetails(@u Map<String, String> options);

    //问题反馈点赞
    @e
    @o(a = "index.php?c=api&m=feedback_like")
    e_2<HttpResult<FeedbackData>> likeFeedback(@d_2 Map<String, String> options);

    //编辑用户资料
    @e
    @o(a = "index.php?c=api&m=user_edit_info")
    e_2<HttpResult<String>> editUserInfo(@d_2 Map<String, String> options);

    //添加用户问题反馈
    @e
    @o(a = "index.php?c=api&m=feedback_add")
    e_2<HttpResult<String>> addFeedback(@d_2 Map<String, String> options);

    //添加用户信息
    @e
    @o(a = "index.php?c=api&m=user_add_info")
    e_2<HttpResult<User>> addUserInfo(@d_2 Map<String, String> options);

    //登录
    @e
    @o(a = "index.php?c=api&m=user_login")
    e_2<HttpResult<User>> login(@d_2 Map<String, String> options);

    //发送短信验证码
    @e
    @o(a = "index.php?c=Sms&m=sendRandomCode")
    e_2<HttpResult<String>> sendSmsCode(@d_2 Map<String, String> options);

    //qq登录
    @e
    @o(a = "index.php?c=Api&m=QqLogin")
    e_2<HttpResult<User>> qqLogin(@d_2 Map<String, String> options);

    //忘记密码
    @e
    @o(a = "index.php?c=Api&m=forgotPassword")
    e_2<HttpResult<String>> forgotPassword(@d_2 Map<String, String> options);

    @f(a = "index.php?c=api&m=focus_font")
    e_2<HttpResult<List<Ad>>> getFocusAds();

    @f(a = "index.php?c=api&m=share_info")
    e_2<HttpResult<ShareInfo>> getShareInfo();

}
