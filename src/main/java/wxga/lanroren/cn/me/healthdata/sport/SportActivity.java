/*
 * Hosts two tab pages in one container, starting on the RC page and swapping in a new
 * Sport_RC_Fragment or Sport_HS_Fragment, with its title, whenever the bottom radio group changes.
 * Sport_HS_Fragment hands over a Bundle through SetBundleToActivity before it checks the RC tab.
 * showFragment attaches that Bundle to the next page it creates and then drops it, so each Bundle
 * is used once.
 */
package wxga.lanroren.cn.me.healthdata.sport;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class SportActivity extends BaseActivity implements
        Sport_HS_Fragment.BundleReceiver {

    private TextView titleView;
    /**
     * Pending arguments for the next page; null unless set by SetBundleToActivity, and reset after
     * every switch.
     */
    private Bundle arguments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hf_sport);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        titleView=(TextView) findViewById(R.id.txtTitle);
        titleView.setText(getResources().getString(
                R.string.hf_sport_rc));
        ImageView backToMeView=(ImageView) findViewById(R.id.imgBack);
        backToMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Fragment fragment=new Sport_RC_Fragment();
        // The first page is shown directly, without the radio listener, since setupTabs has not
        // yet run.
        getFragmentManager().beginTransaction().replace(R.id.hf_fragment_lagyout,fragment).commit();
        setupTabs();
    }

    private void setupTabs() {
        RadioGroup rcRbGroup = (RadioGroup) findViewById(R.id.bottomRg);
        rcRbGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only the two tab ids are handled, and the title is set before the page
                        // is swapped.
                        if (checkedId == R.id.rb_hf_sport_rc) {
                            titleView.setText(getResources().getString(
                                    R.string.hf_sport_rc));
                            showFragment(R.id.rb_hf_sport_rc);
                        } else if (checkedId == R.id.rb_hf_sport_hs) {
                            titleView.setText(getResources().getString(
                                    R.string.hf_sport_hs));
                            showFragment(R.id.rb_hf_sport_hs);
                        }
                    }
                });
    }

    public void showFragment(int id) {
        Fragment fragment = getFragmentManager().findFragmentById(
                R.id.hf_fragment_lagyout);
        // Each switch builds a new fragment, so a page keeps no state between switches; for any
        // other id the fragment currently in the container is used.
        switch (id) {
            case R.id.rb_hf_sport_rc:
                fragment = new Sport_RC_Fragment();
                break;
            case R.id.rb_hf_sport_hs:
                fragment = new Sport_HS_Fragment();
                break;
        }
        // Set before commit so the new page can read it in its own lifecycle callbacks.
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.hf_fragment_lagyout, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        // Cleared so that a later tab change without a new Bundle gets a page with no arguments.
        arguments = null;
    }

    @Override
    public void SetBundleToActivity(Bundle bundle) {
        // Only stores the Bundle; it takes effect on the next showFragment call.
        arguments = bundle;
    }
}
