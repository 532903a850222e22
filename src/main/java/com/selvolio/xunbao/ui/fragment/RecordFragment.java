/*
 * Lists the cached user's treasure-hunt records; each row shows a time, a total amount, the user's
 * own entries and other users' entries. loadData turns on refresh and calls initList, which
 * requests records for the user's id off the main thread. Back on the main thread it appends them
 * to dataList, toggles the tvRemind empty label and calls updateList. bindItemView fills the
 * summary text, then bindRecordDetails rebuilds two LinearLayouts from the record's value list.
 * Nothing is requested when no user is cached.
 */
package com.selvolio.xunbao.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.selvolio.xunbao.R;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.base.BaseListFragment;
import com.selvolio.xunbao.base.ListAdapter.ViewHolder;
import com.selvolio.xunbao.bean.Record;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.net.retrofit.BaseObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/*
 * @Description 寻宝记录
 */
public class RecordFragment extends BaseListFragment<Record> {

    @BindView(R.id.tv_remind)
    TextView tvRemind;


    @Override
    public void loadData() {
        setRefreshEnabled(true);
        initList();
    }

    @Override
    public boolean isLazy() {
        return false;
    }

    /**
     * 初始化列表数据
     */
    private void initList() {
        final User user = UserManager.getInstance(getContext()).getUser();
        // With no cached user no request is made, so the list and tvRemind keep their current
        // state.
        if (user != null) {
            ApiManager.getInstance().getTreasureHuntRecords(user.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver() {
                        @Override
                        protected void onHandleSuccess(Object o) {
                            showRecords((List<Record>) o);
                        }

                        /**
                         * 显示寻宝记录的数据
                         */
                        protected void showRecords(List<Record> records) {
                            // Records are added to what dataList already holds, and tvRemind shows
                            // only if dataList is still empty after that.
                            dataList.addAll(records);
                            if (dataList.isEmpty()) {
                                tvRemind.setVisibility(View.VISIBLE);
                            } else {
                                tvRemind.setVisibility(View.GONE);
                            }
                            updateList();
                        }

                        @Override
                        protected void onHandleError(String msg) {
                            // Errors go to BaseObserver's handling and the list stays unchanged.
                            super.onHandleError(msg);

                        }
                    });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row gets the parent's layout
        // params without being added to it here.
        return getActivity().getLayoutInflater().inflate(R.layout.item_list_record, parent, false);
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {

        //寻宝时间
        holder.setText(R.id.text_date, dataList.get(position).getTime());
        //寻宝信息
        holder.setText(R.id.text_total_money, "总金额"
                + dataList.get(position).getPrice()
                + "元(共" + dataList.get(position).getNumber() + "付费宝箱)");

        bindRecordDetails(holder, position);
    }

    @Override
    public void onItemClick(ViewHolder holder, int position) {

    }

    /**
     * 绑定详细寻宝信息
     */
    @SuppressLint("SetTextI18n")
    public void bindRecordDetails(ViewHolder holder, int position) {
        LinearLayout myLayout = (LinearLayout) holder.getView(R.id.linear_my_record);
        LinearLayout othersLayout = (LinearLayout) holder.getView(R.id.linear_others_record);
        // A holder can be bound again for another position, so both containers are emptied first;
        // otherwise a previous record's entries would pile up.
        myLayout.removeAllViews();
        othersLayout.removeAllViews();
        // The others section is hidden only for the first row; every later row shows it, even if
        // it ends up with no entries.
        if (position == 0) {
            othersLayout.setVisibility(View.GONE);
        } else {
            othersLayout.setVisibility(View.VISIBLE);
        }
        //如果没有详细记录则隐藏myLayout
        if (dataList.get(position).getValue().isEmpty()) {
            myLayout.setVisibility(View.GONE);
        } else {
            myLayout.setVisibility(View.VISIBLE);
            for (Record.ValueBean valueBean : dataList.get(position).getValue()) {
                //判断userid是否是当前用户
                if (valueBean.getUserid() ==
                        UserManager.getInstance(getContext()).getUser().getId()) {
                    // 填充自己的记录
                    View myRecordView = getActivity().getLayoutInflater()
                            .inflate(R.layout.item_list_my_record, null);
                    //获奖方式
                    if (valueBean.getIsfree() == 0) {
                        ((TextView) myRecordView.findViewById(R.id.text_type))
                                .setText("免费开奖" + "   " + "赢取" + valueBean.getPrice() + "元" + "红包");
                    } else {
                        ((TextView) myRecordView.findViewById(R.id.text_type))
                                .setText(valueBean.getPay() + "元"
                                        + "开奖" + "   " + "赢取" + valueBean.getPrice() + "元" + "红包");
                    }
                    // 耗时转换
                    int time = (int) (Float.parseFloat(valueBean.getRuntime()) / 60 + 1);
                    ((TextView) myRecordView.findViewById(R.id.text_distance))
                            .setText("步行" + valueBean.getAmp() + "m" + "|" + "耗时" + time + "分钟");

                    myLayout.addView(myRecordView);
                } else {//其他用户的记录
                    //最多显示五个其他用户的记录
                    // The cap counts views already added for this row, so at most five other-user
                    // entries appear; the user's own entries do not count toward it.
                    if (othersLayout.getChildCount() < 5) {
                        // 填充他人的记录
                        View othersRecordView = getActivity().getLayoutInflater()
                                .inflate(R.layout.item_list_others_record, null);
                        //获奖者，获奖金额
                        ((TextView) othersRecordView.findViewById(R.id.text_prize))
                                .setText("获奖者" + valueBean.getNickname());
                        ((TextView) othersRecordView.findViewById(R.id.text_money))
                                .setText("赢取" + valueBean.getPrice() + "元" + "红包");

                        othersLayout.addView(othersRecordView);
                    }
                }
            }
        }
    }
}
