/*
 * Hosts one ZhuanFragment in a container below a translucent, tinted status bar. It carries
 * UserManager's CashPointUser across state saving and restoring under the "User" key. The saved
 * user is put back into UserManager in onCreate before super.onCreate, and again in
 * onRestoreInstanceState.
 */
package com.mobile.webzhuan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.bean.CashPointUser;
import com.mobile.webzhuan.manager.UserManager;
import com.mobile.webzhuan.view.SystemBarTintManager;

public class ZhuanActivity extends FragmentActivity{

    ZhuanFragment contentFragment;

    /**
     * Starts this activity from any Context with a plain explicit Intent.
     */
    public static void openActivity(Context context){
        context.startActivity(new Intent(context,ZhuanActivity.class));
    }

    /**
     * 开启沉浸式
     */
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the window's other flags
        // as they are.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The user is restored before super.onCreate so that fragments recreated by super.onCreate
        // already find it in UserManager.
        if (savedInstanceState != null) {
        CashPointUser user = (CashPointUser) savedInstanceState.getSerializable("User");
        if (user != null) {
            UserManager.getInstance().setCashPointUser(user);
        }
        }
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true);
        SystemBarTintManager tintManager = new SystemBarTintManager(ZhuanActivity.this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main);
        setContentView(R.layout.root_empty_layout);
        contentFragment = BaseFragment.newInstance(ZhuanFragment.class);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container,contentFragment).commit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart and only when there is saved state, so it sets the same user a second
        // time.
        CashPointUser user = (CashPointUser) savedInstanceState.getSerializable("User");
        if (user != null) {
            UserManager.getInstance().setCashPointUser(user);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putSerializable requires the stored CashPointUser to be Serializable; a null user is
        // stored as null and skipped on restore.
        outState.putSerializable("User", UserManager.getInstance().getCashPointUser());
        super.onSaveInstanceState(outState);
    }
}
