/*
 * Shows the treasure map, finds boxes near the user, walks the user to a chosen box with the
 * navigation SDK, and opens it by payment once the user is close enough. A search starts only
 * after location permission is granted: startBoxSearch removes old box markers, shows a radar
 * dialog that ticks once a second, and fetches box locations, and the markers appear after five
 * ticks once non-empty data has arrived. Tapping a box's info-window button asks for a walking
 * route, and a successful route swaps the map for the navigation view and stores the path. A
 * Runnable that repeats every second measures the distance to the target and offers to open the
 * box under 100 m, which leads to the payment-type dialog and openBox; resetState returns to
 * browsing. The target marker, the marker and box lists, naviPath and the boolean flags are shared
 * by all these callbacks.
 */
package com.selvolio.xunbao.ui.fragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.route.WalkPath;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.joker.api.Permissions4M;
import com.joker.api.wrapper.ListenerWrapper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.selvolio.xunbao.R;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.util.DistanceUtils;
import com.selvolio.xunbao.util.NaviErrorUtils;
import com.selvolio.xunbao.b.a.LegacyUserManager;
import com.selvolio.xunbao.base.BaseFragment;
import com.selvolio.xunbao.bean.Ad;
import com.selvolio.xunbao.bean.BoxLocation;
import com.selvolio.xunbao.bean.OpenBoxResult;
import com.selvolio.xunbao.bean.ShareInfo;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.util.ShareUtils;
import com.selvolio.xunbao.util.ToastUtils;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.net.retrofit.BaseObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.selvolio.xunbao.pay.PayUtils;
import com.selvolio.xunbao.ui.activity.RechargeActivity;
import com.selvolio.xunbao.ui.wedget.AllowOpenBoxDialog;
import com.selvolio.xunbao.ui.wedget.ChoosePayTypeDialog;
import com.selvolio.xunbao.ui.wedget.PromptDialog;
import com.selvolio.xunbao.ui.wedget.RadarDialog;
import com.selvolio.xunbao.ui.wedget.RedBagDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <p>Description   :寻宝地图碎片
 */

public class TreasureHuntFragment extends BaseFragment {

    private final int retryLimit = 3;

    /**
     * Latest fix from the map's my-location listener; it stays null until the first fix, and until
     * then startBoxSearch, addStartMarker and the distance check do nothing.
     */
    private Location location;
    /**
     * One style object that setLocationType reuses and changes, so each location-type switch keeps
     * the other style settings.
     */
    private MyLocationStyle myLocationStyle;
    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Dialogs are built in initDialogs; redBagDialog is built again for each box that opens
     * successfully.
     */
    private ChoosePayTypeDialog payTypeDialog;
    private AllowOpenBoxDialog allowOpenDialog;
    private RedBagDialog redBagDialog;

    /**
     * Bound by ButterKnife; its text changes when the final stage is reached and when the user is
     * found logged out on resume.
     */
    @BindView(R.id.tv_start_find)
    TextView tvStartFind;
    @BindView(R.id.vf_ad)
    ViewFlipper viewFlipper;
    @BindView(R.id.tv_ad)
    TextView tvAD;


    /**
     * Zoom level 14 is kept so resetState can restore the default zoom after a search or
     * navigation changes it.
     */
    private CameraUpdate zoomUpdate;
    private AMapNaviView naviView;
    private AMapNavi aMapNavi;
    private LegacyUserManager presenter;
    private WalkPath walkPath;
    /**
     * Box being walked to. While it is non-null, the info-window button opens a box instead of
     * asking for a route, and the distance check measures against it. Its object is the
     * BoxLocation that openBox reads.
     */
    private Marker targetMarker;
    /**
     * Marker placed once near the first location fix; tapping it shows a PromptDialog, and
     * starting a search removes it from the map.
     */
    private Marker locationMarker;
    private RadarDialog radarDialog;
    /**
     * Set when the navigation SDK reports a start; stopNaviMode calls stopNavi only while this is
     * true.
     */
    private boolean naviStarted = false;
    /**
     * Route from the last successful calculation. openBox sends its total time and length and does
     * nothing while it is null.
     */
    private AMapNaviPath naviPath;

    /**
     * Box markers now on the map, each carrying its BoxLocation through setObject; onMarkerClick
     * shows info windows only for markers in this list.
     */
    private List<Marker> markers;
    private List<BoxLocation> boxLocations;
    /**
     * Metres to targetMarker, written by distanceChecker; the open button compares it with 100.
     */
    private float distanceToBox;
    private boolean readyForNavi = false;
    /**
     * Keeps the allow-open dialog from popping up more than once per target; resetState and a
     * logout clear it.
     */
    private boolean nearBox = false;
    /**
     * Guards startBoxSearch against re-entry; it is cleared when the radar dialog is dismissed,
     * when the state is reset, or before the recursive final-stage search.
     */
    private boolean searchInProgress;
    /**
     * When true, searches use the turnOnBox endpoint instead of getBoxLocations. It is set by an
     * open result with num 5 or by a fetch in which no box has status 0.
     */
    private boolean isFinalStage = false;
    private Handler handler=new Handler();
    /**
     * Becomes true in onInitNaviSuccess; until then a route request only shows a toast.
     */
    private boolean naviAvailable = false;
    /**
     * Radar ticks since the current radar dialog was shown; it is reset to 0 just before each
     * show, and the box markers wait for it to reach 5.
     */
    private int pollCount = 0;
    // 雷达扫描的计时，雷达关闭或碎片销毁时停止
    private Disposable subscription;
    private Marker selectedMarker;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_treasure_hunt;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = getView().findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        markers = new ArrayList<>();
        boxLocations = new ArrayList<>();
        // initNavi and initMap must run before initListeners, which registers callbacks on
        // aMapNavi, naviView and aMap. The lists are created first because those callbacks and
        // distanceChecker read them.
        initNavi(savedInstanceState);
        initMap();
        initListeners();
        // Starts the distance loop; the Runnable posts itself again every second until onDestroy
        // removes it.
        handler.postDelayed(distanceChecker, 1000);
        loadShareInfo();
    }

    public void initNavi(@Nullable Bundle savedInstanceState) {
        // The navigation instance is obtained with the application context, so it does not hold on
        // to this fragment's activity.
        aMapNavi = AMapNavi.getInstance(getContext().getApplicationContext());
        naviView = getView().findViewById(R.id.navi_view);
        naviView.onCreate(savedInstanceState);
        naviView.setNaviMode(1);
    }

    public void initMap() {
        ((TextView) getView().findViewById(R.id.tv_start_find)).setText("");
        aMap = mapView.getMap();
        // The same zoom object is stored in a field for resetState to apply again.
        zoomUpdate = CameraUpdateFactory.zoomTo(14);
        aMap.moveCamera(zoomUpdate);
        uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        // With false, granting permission only sets the location type; a box search starts only
        // from the start button, which passes true.
        checkLocationPermission(false);
        setMyLocationVisible(true);
        initLocationStyle();
        initInfoWindow();
        loadAds();
        initDialogs();
    }

    public void initInfoWindow() {
        // A new info-window view is inflated each time a marker's window is shown, so the button's
        // behaviour reflects targetMarker at that moment.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            // 自定义View显示的Info Window的样式。
            @Override
            public View getInfoWindow(final Marker marker) {
                View infoWindow = LayoutInflater.from(getContext()).inflate(R.layout.map_info_window, null);
                TextView tvTitle = infoWindow.findViewById(R.id.text_title);
                Button btnStartFind = infoWindow.findViewById(R.id.btn_start_find);
                tvTitle.setText(marker.getTitle());
                if (targetMarker == null) {
                    btnStartFind.setText("");
                } else {
                    btnStartFind.setText("");
                }
                btnStartFind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens for a user who is not logged in.
                        if (UserManager.checkLogin(getContext(), true)) {
                            if (targetMarker == null) {
                                NaviLatLng begin = new NaviLatLng(aMap.getMyLocation().getLatitude(), aMap.getMyLocation().getLongitude());
                                NaviLatLng end = new NaviLatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                                // The target is recorded before the route request so that, when
                                // the route comes back, openBox and distanceChecker already know
                                // which box is meant.
                                if (naviAvailable) {
                                    targetMarker = marker;
                                    // 新目标的距离要等下一次检查才知道
                                    distanceToBox = Float.MAX_VALUE;
                                    // The result arrives asynchronously in onCalculateRouteSuccess
                                    // or onCalculateRouteFailure.
                                    aMapNavi.calculateWalkRoute(begin, end);
                                } else {
                                    ToastUtils.show("");
                                }
                            } else {
                                // Once a target exists, any marker's button is checked against the
                                // target's distance: at 140 m it shows a toast, at 80 m it opens
                                // the payment-type dialog. A freshly chosen target holds
                                // MAX_VALUE, so it refuses until the first check.
                                if (distanceToBox > 100) {
                                    ToastUtils.show("\u8ddd\u79bb\u5b9d\u7bb1\u4e00\u767e\u7c73\u4ee5\u5185\u624d\u80fd\u6253\u5f00\u7bb1\u5b50");
                                } else {
                                    payTypeDialog.show();
                                }
                            }
                        }
                    }
                });
                return infoWindow;
            }
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    public void initDialogs() {
        payTypeDialog = new ChoosePayTypeDialog(getContext());
        allowOpenDialog = new AllowOpenBoxDialog(getContext());
        redBagDialog = new RedBagDialog(getContext());
        radarDialog = new RadarDialog(getContext());
        // Type 1 and type 2 pay 2.0 through PayUtils, type 4 opens with num 5 at price 0 without
        // paying, and any other type pays from the balance.
        payTypeDialog.setListener(new ChoosePayTypeDialog.OnPayTypeListener() {
            @Override
            public void onPayTypeChosen(int type) {
                payTypeDialog.dismiss();
                switch (type) {
                    case 1:
                        payForBox(PayUtils.PayType.WECHATPAY);
                        break;
                    case 2:
                        payForBox(PayUtils.PayType.ALIPAY);
                        break;
                    case 4:
                        openBox(5, 0);
                        break;
                    default:
                        // 余额支付，余额不足时先去充值
                        User user = UserManager.getInstance(getContext()).getUser();
                        if (user != null) {
                            // Balance payment needs at least 2: with 1.5 the recharge screen opens
                            // under request code 1, and with 2.0 the box opens at once. A null
                            // user does nothing.
                            if (user.getMoney() < 2) {
                                Intent recharge = new Intent(getContext(), RechargeActivity.class);
                                startActivityForResult(recharge, 1);
                            } else {
                                openBox(1, 2.0);
                            }
                        }
                        break;
                }
            }
        });
        radarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, whether from the fifth tick, a data callback, an error or the
                // user, clears the search flag so a new search can start, and stops the tick
                // stream.
                searchInProgress = false;
                subscription.dispose();
            }
        });
        allowOpenDialog.setListener(new AllowOpenBoxDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The close-range prompt leads straight into the same payment choice as the
                // info-window button.
                allowOpenDialog.dismiss();
                payTypeDialog.show();
            }
        });
    }

    public void payForBox(PayUtils.PayType type) {
        // Only a successful payment goes on to open one box at 2.0; a failure just hides the
        // loading view.
        PayUtils.pay(getActivity(), type, null, "", 2.0, new PayUtils.PayCallback() {
            @Override
            public void onSuccess(PayUtils.PayType type) {
                openBox(1, 2.0);
            }

            @Override
            public void onFailure(PayUtils.PayType type) {
                hideLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the recharge launched for balance payment; only RESULT_OK goes on to
        // open the box, which then pays 2.0 from the topped-up balance.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                openBox(1, 2.0);
            }
        }
    }

    public void openBox(int num, double price) {
        // Needs a calculated route and a target carrying a BoxLocation; if either is missing, or
        // there is no user, nothing is sent and no loading view appears.
        if (naviPath != null && targetMarker != null && targetMarker.getObject() instanceof BoxLocation) {
            BoxLocation location = (BoxLocation) targetMarker.getObject();
            final User user = UserManager.getInstance(getActivity()).getUser();
            if (user != null) {
                showLoading("\u6b63\u5728\u6253\u5f00\u5b9d\u7bb1...");
                // Sends the box id and coordinates, the user id, the count, the route's total time
                // and length, and the price.
                ApiManager.getInstance().openBox(location.getId(), user.getId(), location.getLat(), location.getLng(),
                        num, naviPath.getAllTime(), naviPath.getAllLength(), price)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver() {
                            @Override
                            protected void onHandleSuccess(Object result) {
                                onOpenBoxSuccess((OpenBoxResult) result);
                            }

                            protected void onOpenBoxSuccess(OpenBoxResult result) {
                                hideLoading();
                                // A fresh red-bag dialog shows the amount won, and its share
                                // button opens the share sheet.
                                redBagDialog = new RedBagDialog(getContext());
                                redBagDialog.show();
                                redBagDialog.setShareClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showShareDialog();
                                    }
                                });
                                redBagDialog.setMoney(result.getPrice());
                                UserManager.getInstance(getContext()).setUser(user);
                                // A result with num 5 switches later searches to the final-stage
                                // endpoint.
                                isFinalStage = result.getNum() == 5;
                                if (isFinalStage) {
                                    tvStartFind.setText("");
                                }
                                // Takes the opened box off the map and resets to browsing, which
                                // also stops navigation and clears naviPath.
                                removeTargetMarker();
                            }

                            @Override
                            protected void onHandleError(int code, String msg) {
                                super.onHandleError(code, msg);
                                hideLoading();
                                // Only error code 101 drops the target box and resets the state;
                                // any other error leaves the target and route in place.
                                if (code == 101) {
                                    markers.remove(targetMarker);
                                    targetMarker.destroy();
                                    resetState();
                                }
                            }
                        });
            }
        }
    }

    public void initListeners() {
        // Returns true for every marker, which consumes the click. Box markers show their info
        // window explicitly, and the start marker opens a PromptDialog.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (markers.contains(marker)) {
                    marker.showInfoWindow();
                }
                if (selectedMarker != null && marker.equals(selectedMarker)) {
                    marker.showInfoWindow();
                }
                if (locationMarker != null && marker.equals(locationMarker)) {
                    new PromptDialog(getActivity()).show();
                }
                return true;
            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only a drag turns following off, so a plain tap leaves the camera tracking the
                // user.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    setFollowMyLocation(false);
                }
            }
        });
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Every fix is stored for the search and the distance check; the start marker is
                // added at the first fix only, while locationMarker is still null.
                TreasureHuntFragment.this.location = location;
                if (locationMarker == null) {
                    addStartMarker();
                }
            }
        });
        aMapNavi.addAMapNaviListener(new AMapNaviListener() {
            @Override
            public void onInitNaviFailure() {
            }

            @Override
            public void onInitNaviSuccess() {
                naviAvailable = true;
            }

            @Override
            public void onTrafficStatusUpdate() {
            }

            @Override
            public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            }

            @Override
            public void onGetNavigationText(int i, String s) {
            }

            @Override
            public void onEndEmulatorNavi() {
            }

            @Override
            public void onArriveDestination() {
            }

            @Override
            public void onStartNavi(int i) {
                naviStarted = true;
            }

            // Only logs and shows a toast with the code and its message; targetMarker keeps the
            // box picked in the info window, and no state is reset here.
            @Override
            public void onCalculateRouteFailure(int errorInfo) {
                Log.e("", "--------------------------------------------");
                Log.i("", "" + errorInfo + ",Error Message= "
                        + NaviErrorUtils.getErrorMessage(errorInfo));
                Log.i("", "");
                Log.e("", "--------------------------------------------");
                Toast.makeText(getContext(), "errorInfo\uff1a" + errorInfo + ",Message\uff1a"
                        + NaviErrorUtils.getErrorMessage(errorInfo), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onReCalculateRouteForYaw() {
            }

            @Override
            public void onReCalculateRouteForTrafficJam() {
            }

            @Override
            public void onArrivedWayPoint(int i) {
            }

            @Override
            public void onGpsOpenStatus(boolean b) {
            }

            @Override
            public void onNaviInfoUpdate(NaviInfo naviInfo) {
            }

            @Override
            public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
            }

            @Override
            public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
            }

            @Override
            public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
            }

            @Override
            public void showCross(AMapNaviCross aMapNaviCross) {
            }

            @Override
            public void hideCross() {
            }

            @Override
            public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
            }

            @Override
            public void hideLaneInfo() {
            }

            @Override
            public void onCalculateRouteSuccess(int[] ints) {
                // Views switch only if the SDK accepts the start; the path is saved here because
                // openBox needs its time and length.
                if (aMapNavi.startNavi(1)) {
                    mapView.setVisibility(View.GONE);
                    naviView.setVisibility(View.VISIBLE);
                    viewFlipper.setVisibility(View.GONE);
                    viewFlipper.stopFlipping();
                    aMapNavi.getNaviGuideList();
                    naviPath = aMapNavi.getNaviPath();
                }
            }

            @Override
            public void notifyParallelRoad(int i) {
            }

            @Override
            public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            }

            @Override
            public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
            }

            @Override
            public void onPlayRing(int i) {
            }

            @Override
            public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
            }

            @Override
            public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            }

            @Override
            public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            }
        });
        naviView.setAMapNaviViewListener(new AMapNaviViewListener() {
            @Override
            public void onNaviSetting() {
            }

            @Override
            public void onNaviCancel() {
                // Cancel only swaps the views back; the target and route stay, so the open button
                // still works on that box.
                mapView.setVisibility(View.VISIBLE);
                naviView.setVisibility(View.GONE);
            }

            @Override
            public boolean onNaviBackClick() {
                // Back ends the hunt for this box: resetState clears the target, stops navigation
                // and hides the navigation view.
                resetState();
                return true;
            }

            @Override
            public void onNaviMapMode(int i) {
            }

            @Override
            public void onNaviTurnClick() {
            }

            @Override
            public void onNextRoadClick() {
            }

            @Override
            public void onScanViewButtonClick() {
            }

            @Override
            public void onLockMap(boolean b) {
            }

            @Override
            public void onNaviViewLoaded() {
            }
        });
    }

    private void initLocationStyle() {
        myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @OnClick({R.id.tv_start_find, R.id.img_start_navi, R.id.my_location})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_location:
                setFollowMyLocation(true);
                break;
            case R.id.tv_start_find:
                if (UserManager.checkLogin(this, true)) {
                    if (locationMarker != null) {
                        locationMarker.remove();
                    }
                    checkLocationPermission(true);
                }
                break;
            case R.id.img_start_navi:
                if (readyForNavi) {
                    naviStarted = true;
                    setLocationType(3);
                }
                break;
        }
    }

    private void loadAds() {
        ApiManager.getInstance().getFocusAds().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        onAdsLoaded((List<Ad>) result);
                    }

                    protected void onAdsLoaded(List<Ad> ads) {
                        showAdText(ads);
                    }
                });
    }

    /**
     * Joins the ad titles, each followed by six spaces, and colours each title by type. With
     * titles "ab" and "cde" the text is "ab      cde      ", and the spans cover 0–2 and then
     * 8–11, because startIndex moves to 2+6.
     */
    public void showAdText(List<Ad> ads) {
        // A null or empty list leaves the ad text as it is.
        if (ads == null || ads.isEmpty()) {
            return;
        }
        StringBuilder content = new StringBuilder();
        int startIndex = 0;
        for (Ad ad : ads) {
            content.append(ad.getTitle()).append("      ");
        }
        SpannableString spannableString = new SpannableString(content.toString());
        for (Ad ad : ads) {
            // Type 1 titles use the accent colour; all other types are black.
            if (ad.getTypeid() == 1) {
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                        R.color.colorAccent));
                spannableString.setSpan(span, startIndex, startIndex + ad.getTitle().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
                spannableString.setSpan(span, startIndex, startIndex + ad.getTitle().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // 标题之间以六个空格分隔
            startIndex = startIndex + ad.getTitle().length() + 6;
        }
        tvAD.setText(spannableString);
    }

    public void setFlipping(boolean flipping) {
        // Does nothing when the flipper is not bound.
        if (viewFlipper != null) {
            if (flipping) {
                viewFlipper.startFlipping();
            } else {
                viewFlipper.stopFlipping();
            }
        }
    }

    public void startBoxSearch() {
        // Runs only after a location fix and while no search is running; a second tap during a
        // search is ignored.
        if (location != null && !searchInProgress) {
            searchInProgress = true;
            // Removes the previous box markers from the map; the list itself is cleared later by
            // refreshMarkers.
            if (!markers.isEmpty()) {
                for (Marker marker : markers) {
                    marker.remove();
                }
            }
            boxLocations.clear();
            // The radar and its tick stream start only when the radar is not already open. The
            // recursive final-stage call finds it open and so keeps the running count.
            if (!radarDialog.isShowing()) {
                pollCount=0;
                radarDialog.show();
                // 雷达扫描动画每秒一次，第五次且已有宝箱数据时显示宝箱
                Observable.interval(1L, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                subscription = disposable;
                            }

                            @Override
                            public void onNext(Object o) {
                                onTick((Long) o);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }

                            public void onTick(Long tick) {
                                pollCount++;
                                if(radarDialog.isShowing()){
                                    radarDialog.startScan();
                                }
                                // If the data came at 3 s, the fifth tick shows the markers. If it
                                // has not come yet, the data callback shows them, because
                                // pollCount is then at least 5.
                                if (pollCount == 5&&radarDialog.isShowing()&&!boxLocations.isEmpty()) {
                                    radarDialog.dismiss();
                                    refreshMarkers();
                                    setFollowMyLocation(true);
                                    aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
                                    subscription.dispose();
                                }
                            }
                        });
            }
            // The final stage asks turnOnBox with coordinates only; the normal stage also sends
            // the user id to getBoxLocations.
            if (isFinalStage) {
                ApiManager.getInstance().turnOnBox(location.getLatitude(), location.getLongitude())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver() {
                            @Override
                            protected void onHandleSuccess(Object result) {
                                onBoxesLoaded((ArrayList<BoxLocation>) result);
                            }

                            protected void onBoxesLoaded(ArrayList<BoxLocation> data) {
                                boxLocations.clear();
                                boxLocations.addAll(data);
                                // Data that arrives after the fifth tick is shown at once; earlier
                                // data waits for the tick.
                                if (pollCount >= 5
                                        &&radarDialog.isShowing()) {
                                    radarDialog.dismiss();
                                    refreshMarkers();
                                    setFollowMyLocation(true);
                                    aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
                                }
                            }

                            @Override
                            protected void onHandleError(String msg) {
                                super.onHandleError(msg);
                                // Closing the radar on error also clears searchInProgress through
                                // the dismiss listener.
                                if (radarDialog.isShowing()) {
                                    radarDialog.dismiss();
                                }
                            }
                        });
            } else {
                ApiManager.getInstance().getBoxLocations(location.getLatitude(), location.getLongitude(),
                        "" + UserManager.getInstance(getContext()).getUserId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver() {
                            @Override
                            protected void onHandleSuccess(Object result) {
                                onBoxesLoaded((ArrayList<BoxLocation>) result);
                            }

                            protected void onBoxesLoaded(ArrayList<BoxLocation> data) {
                                // The flag stays true unless some box has status 0. Statuses [1,1]
                                // or an empty list switch to the final stage, while [1,0] stores
                                // the data normally.
                                boolean hasOpened = true;
                                for (BoxLocation boxLocation : data) {
                                    if (boxLocation.getStatus() == 0) {
                                        hasOpened = false;
                                    }
                                }
                                if (hasOpened) {
                                    isFinalStage = true;
                                    tvStartFind.setText("");
                                    // The flag is cleared so the recursive call gets past the
                                    // guard; with the radar still open, it only clears the boxes
                                    // and queries turnOnBox.
                                    searchInProgress = false;
                                    startBoxSearch();
                                } else {
                                    boxLocations.clear();
                                    boxLocations.addAll(data);
                                    if ( pollCount >= 5
                                            && radarDialog.isShowing()) {
                                        radarDialog.dismiss();
                                        refreshMarkers();
                                        setFollowMyLocation(true);
                                        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
                                    }
                                }
                            }
                            @Override
                            protected void onHandleError(String msg) {
                                super.onHandleError(msg);
                                if (radarDialog.isShowing()) {
                                    radarDialog.dismiss();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Rebuilds the marker list from boxLocations, leaving out boxes whose getBox_is_user is not 0,
     * and adds nothing without a logged-in user. It does not remove markers already on the map.
     */
    public void refreshMarkers() {
        markers.clear();
        final User user = UserManager.getInstance(getContext()).getUser();
        if (user != null) {
            for (BoxLocation location : boxLocations) {
                if (location.getBox_is_user() == 0) {
                    addBoxMarker(location);
                }
            }
        }
    }

    public void addBoxMarker(BoxLocation box) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(box.getLat(), box.getLng()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_box))
                .title(box.getTitle());
        Marker marker = aMap.addMarker(markerOptions);
        // The marker carries its BoxLocation so that openBox can read the box's id and coordinates
        // from the target.
        marker.setObject(box);
        markers.add(marker);
    }

    // 在当前位置北侧添加一个宝箱标记，点击时弹出提示
    private void addStartMarker() {
        if (location != null) {
            MarkerOptions options = new MarkerOptions();
            // A shift of 0.001 degrees of latitude puts the marker about 111 m north of the fix.
            options.position(new LatLng(location.getLatitude()+0.001, location.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_box))
                    .title("");
            locationMarker = aMap.addMarker(options);
        }
    }

    public void setMyLocationVisible(boolean visible) {
        if (aMap != null) {
            aMap.setMyLocationEnabled(visible);
        }
    }

    public void checkLocationPermission(final boolean startSearch) {
        // Requests coarse location with code 1. On grant, the location type is set to 4 and the
        // search starts if asked. The custom rationale dialog requests again with code 2, and the
        // page listener offers the intent it is given.
        Permissions4M.get(this)
                .requestForce(true)
                .requestUnderM(true)
                .requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .requestCodes(1)
                .requestListener(new ListenerWrapper.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int requestCode) {
                        setLocationType(4);
                        if (startSearch) {
                            startBoxSearch();
                        }
                    }

                    @Override
                    public void permissionDenied(int requestCode) {
                        ToastUtils.show("");
                    }

                    @Override
                    public void permissionRationale(int requestCode) {
                        ToastUtils.show("");
                    }
                })
                .requestCustomRationaleListener(new ListenerWrapper.PermissionCustomRationaleListener() {
                    @Override
                    public void permissionCustomRationale(int requestCode) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("")
                                .setPositiveButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Permissions4M.get(getActivity())
                                                .requestOnRationale()
                                                .requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                                                .requestCodes(2)
                                                .request();
                                    }
                                })
                                .show();
                    }
                })
                .requestPageType(0)
                .requestPage(new ListenerWrapper.PermissionPageListener() {
                    @Override
                    public void pageIntent(int requestCode, final Intent intent) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("")
                                .setPositiveButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                })
                .request();
    }

    public void setLocationType(int type) {
        // Creates the style if it is missing, and does nothing until the map exists.
        if (myLocationStyle == null) {
            myLocationStyle = new MyLocationStyle();
        }
        if (aMap != null) {
            aMap.setMyLocationStyle(myLocationStyle.myLocationType(type));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result on to Permissions4M so that its grant and deny listeners run.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both map views save state, matching the onCreate calls that receive savedInstanceState.
        mapView.onSaveInstanceState(outState);
        naviView.onSaveInstanceState(outState);
    }

    public boolean isNavigating() {
        return naviStarted || readyForNavi;
    }

    /**
     * With no box markers, both lists are cleared; otherwise only the target is dropped from the
     * list and destroyed. Both paths then reset to browsing.
     */
    public void removeTargetMarker() {
        if (markers.isEmpty()) {
            markers.clear();
            boxLocations.clear();
        } else {
            markers.remove(targetMarker);
            targetMarker.destroy();
        }
        resetState();
    }

    public void stopNaviMode() {
        // The SDK is stopped only if navigation started, but the views are swapped back in either
        // case. Clearing naviPath makes openBox refuse until a new route is calculated.
        if (naviStarted) {
            aMapNavi.stopNavi();
            naviStarted = false;
        }
        naviView.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
        naviPath = null;
    }

    public void resetState() {
        // Camera and zoom are restored first; then the flags and target are cleared, and
        // navigation is torn down last.
        setFollowMyLocation(true);
        aMap.moveCamera(zoomUpdate);
        if (presenter != null) {
            presenter.clear();
        }
        if (selectedMarker != null) {
            selectedMarker.remove();
        }
        readyForNavi = false;
        nearBox = false;
        searchInProgress = false;
        targetMarker = null;
        walkPath = null;
        stopNaviMode();
    }

    public void setFollowMyLocation(boolean follow) {
        // Following maps to location type 2 and not following to type 5.
        if (follow) {
            setLocationType(2);
        } else {
            setLocationType(5);
        }
    }

    // 每秒检查与目标宝箱的距离，一百米以内时弹出开箱提示
    private Runnable distanceChecker = new Runnable() {
        @Override
        public void run() {
            // Nothing is measured until there is a fix and a target.
            if (location != null && targetMarker != null) {
                distanceToBox = DistanceUtils.distanceBetween(
                        new LatLng(location.getLatitude(), location.getLongitude()),
                                targetMarker.getPosition());
                // The check is strict: 99.5 m prompts and 100 m does not. nearBox keeps the prompt
                // to one showing per target.
                if (distanceToBox < 100) {
                    if (!allowOpenDialog.isShowing()) {
                        if (!nearBox) {
                            allowOpenDialog.show();
                            nearBox = true;
                        }
                    }
                }
            }
            // The Runnable schedules itself again even when it skips the check, so the loop keeps
            // running until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private void loadShareInfo() {
        // The share text loaded here is used later by showShareDialog, which falls back to empty
        // text if this has not arrived.
        ApiManager.getInstance().getShareInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        onShareInfoLoaded((ShareInfo) result);
                    }

                    protected void onShareInfoLoaded(ShareInfo shareInfo) {
                        setShareInfo(shareInfo);
                    }
                });
    }

    private void setShareInfo(ShareInfo info) {
        this.shareInfo = info;
    }

    ShareInfo shareInfo;

    private void showShareDialog() {

        // Without loaded share info, a placeholder with empty title and summary is used.
        if (shareInfo == null) {
            shareInfo = new ShareInfo();
            shareInfo.setShare_title("");
            shareInfo.setShare_summary("");
        }

        // The avatar comes from the changed image URL, then the head image URL, and then a fixed
        // default image.
        String headImg = UserManager.getInstance(getContext()).getUser().getChangeimgurl();
        if (TextUtils.isEmpty(headImg)) {
            headImg = UserManager.getInstance(getContext()).getUser().getHeadimgurl();
        }
        if (TextUtils.isEmpty(headImg)) {
            headImg = "http://treasure.example/application/views/manage/assets/img/favicon.png";
        }
        final String finalHeadImg = headImg;
        // A bottom sheet that spans the full width and is as tall as its content.
        final Dialog bottomDialog = new Dialog(getContext(), R.style.BottomDialogStyle);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_share, null);
        Window window = bottomDialog.getWindow();
        window.setContentView(contentView);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.BottomDialogAnim);
        bottomDialog.show();


        contentView.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // ShareUtils.shareToWechat runs on a new thread for both of these buttons; the
                // last argument is false here and true for the next button.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ShareUtils.shareToWechat(shareInfo.getShare_title(), shareInfo.getShare_summary(), "http://treasure.example/index.php?c=Api&m=activity_form",
                                finalHeadImg, false);
                    }
                }).start();
            }
        });

        contentView.findViewById(R.id.ll_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ShareUtils.shareToWechat(shareInfo.getShare_title(), shareInfo.getShare_summary(), "http://treasure.example/index.php?c=Api&m=activity_form",
                                finalHeadImg, true);
                    }
                }).start();
            }
        });

        contentView.findViewById(R.id.ll_QQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // The last two targets run on the calling thread and need the activity and a
                // listener that shows a toast on completion or error.
                ShareUtils.shareToQq(getActivity(), shareInfo.getShare_title(), shareInfo.getShare_summary(),
                        "http://treasure.example/index.php?c=Api&m=activity_form",
                        finalHeadImg, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                ToastUtils.show("");
                            }

                            @Override
                            public void onError(UiError error) {
                                ToastUtils.show("");
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });

        contentView.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                ShareUtils.shareToQzone(getActivity(), shareInfo.getShare_title(), shareInfo.getShare_summary(),
                        "http://treasure.example/index.php?c=Api&m=activity_form",
                        finalHeadImg, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                ToastUtils.show("");
                            }

                            @Override
                            public void onError(UiError error) {
                                ToastUtils.show("");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        naviView.onResume();
        // A logged-out user on resume loses all hunt progress: the final stage, the proximity
        // prompt, the search flag and the target are cleared, and box markers are destroyed.
        if (!UserManager.checkLogin(getContext(), false)) {
            isFinalStage = false;
            nearBox = false;
            searchInProgress = false;
            targetMarker = null;
            tvStartFind.setText("");
            if (!markers.isEmpty()) {
                for (Marker marker : markers) {
                    marker.destroy();
                }
                markers.clear();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        naviView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location is turned off before the map is destroyed. The checker is removed before the
        // handler is nulled, so it cannot post itself again. The radar ticks are disposed, and the
        // navigation SDK is stopped and destroyed.
        aMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        handler.removeCallbacks(distanceChecker);
        handler = null;
        if (subscription != null) {
            subscription.dispose();
        }
        naviView.onDestroy();
        aMapNavi.stopNavi();
        aMapNavi.destroy();
    }
}
