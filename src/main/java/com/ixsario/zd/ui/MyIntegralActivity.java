/*
 * Shows the user's points screen with three tabs: income and expense records, recharge records and
 * withdrawal records. Each tab pairs a title TextView with an indicator View. onClick keeps
 * exactly one pair selected and swaps the matching fragment into ll_myintegral. The same buttons
 * open the recharge screen, or the withdrawal screen when the IsPay preference is true and the
 * password-setting screen otherwise. The two static point balances are reset to 0 when this screen
 * is destroyed.
 */
package com.ixsario.zd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.fragment.ChongZhiFragment;
import com.ixsario.zd.fragment.ShouZhiFragment;
import com.ixsario.zd.fragment.TiXianFragment;
import com.ixsario.zd.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的积分
 */
public class MyIntegralActivity extends FragmentActivity {

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;  // 标题名称

    @ViewInject(R.id.tv_myin_szjl)
    private TextView tv_myin_szjl;  // 收支记录

    @ViewInject(R.id.v_myin_szjl)
    private View v_myin_szjl;

    @ViewInject(R.id.tv_myin_czjl)
    private TextView tv_myin_czjl;  // 充值记录

    @ViewInject(R.id.v_myin_czjl)
    private View v_myin_czjl;

    @ViewInject(R.id.tv_myin_txjl)
    private TextView tv_myin_txjl;  // 提现记录

    @ViewInject(R.id.v_myin_txjl)
    private View v_myin_txjl;

    /**
     * Static, so any class can read or set it without a reference to this screen; onDestroy puts
     * it back to 0.
     */
    public static double CanUseIntegral;

    /**
     * Same lifetime as CanUseIntegral: shared statically and reset to 0 in onDestroy.
     */
    public static double FreezeIntegral;

    private ShouZhiFragment shouZhiFragment; // 收支记录Fragment

    private ChongZhiFragment chongZhiFragment; // 充值记录Fragment

    private TiXianFragment tiXianFragment; // 提现记录Fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myintegral);
        MyApplication.addActivity(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both balances here means a later instance starts from 0 until they are set
        // again.
        CanUseIntegral =0;
        FreezeIntegral=0;
    }

    private void initView(){
        ViewUtils.inject(this);
        tv_title_name.setText("我的积分");
        // The first tab is marked selected at start to match the fragment placed below.
        tv_myin_szjl.setSelected(true);
        v_myin_szjl.setSelected(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        // All three fragments are created once and reused, so switching tabs puts the same
        // instance back rather than a new one.
        chongZhiFragment = new ChongZhiFragment();
        tiXianFragment = new TiXianFragment();
        shouZhiFragment = new ShouZhiFragment();
        // Uses replace, so a fragment restored after the screen is recreated does not stay
        // under the new one.
        tran.replace(R.id.ll_myintegral, shouZhiFragment);
        tran.commit();
    }

    public void onClick(View view){
        FragmentManager fm = getSupportFragmentManager();
        // A transaction is started for every click, but only the three tab branches commit it.
        FragmentTransaction tran = fm.beginTransaction();
        switch (view.getId()) {
            case R.id.rl_myin_szjl: // 收支记录

                // Tapping the tab that is already selected does nothing, so the current fragment
                // is not replaced with itself.
                if (!tv_myin_szjl.isSelected()) {
                    tv_myin_szjl.setSelected(true); // 收支记录
                    v_myin_szjl.setSelected(true);
                    tv_myin_czjl.setSelected(false); // 充值记录
                    v_myin_czjl.setSelected(false);
                    tv_myin_txjl.setSelected(false); // 提现记录
                    v_myin_txjl.setSelected(false);
                    // Each tab branch clears the other two pairs before the replace, keeping one
                    // selected title and indicator at a time.
                    tran.replace(R.id.ll_myintegral, shouZhiFragment);
                    tran.commit();
                }
                break;
            case R.id.rl_myin_czjl: // 充值记录

                if (!tv_myin_czjl.isSelected()) {
                    tv_myin_szjl.setSelected(false); // 收支记录
                    v_myin_szjl.setSelected(false);
                    tv_myin_czjl.setSelected(true); // 充值记录
                    v_myin_czjl.setSelected(true);
                    tv_myin_txjl.setSelected(false); // 提现记录
                    v_myin_txjl.setSelected(false);
                    tran.replace(R.id.ll_myintegral, chongZhiFragment);
                    tran.commit();
                }
                break;
            case R.id.rl_myin_txjl: // 提现记录

                if (!tv_myin_txjl.isSelected()) {
                    tv_myin_szjl.setSelected(false); // 收支记录
                    v_myin_szjl.setSelected(false);
                    tv_myin_czjl.setSelected(false); // 充值记录
                    v_myin_czjl.setSelected(false);
                    tv_myin_txjl.setSelected(true); // 提现记录
                    v_myin_txjl.setSelected(true);
                    tran.replace(R.id.ll_myintegral, tiXianFragment);
                    tran.commit();

                }
                break;
            case R.id.btn_myin_recharge: // 充值

                startActivity(new Intent(MyIntegralActivity.this, ChongZhiActivity.class));
                break;

            case R.id.btn_myin_tx: // 提现
                // Reads the boolean preference IsPay. When it is true the withdrawal screen opens;
                // otherwise the user is sent to SetPwdActivity.
                if (Utils.getBooleanSharedPreferences(MyIntegralActivity.this,"IsPay")) {
                    startActivity(new Intent(MyIntegralActivity.this, TiXianActivity.class));

                } else {
                    startActivity(new Intent(MyIntegralActivity.this, SetPwdActivity.class));
                }
                break;
            case R.id.ll_title_back: // 返回
                finish();
                break;

            default:
                break;
        }
    }


}
