/*
 * Shows one notification's details: the text from the notifycontent extra and a timestamp, with a
 * back icon that closes the screen.
 */
package wxga.lanroren.cn.me.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFDateUtil;

import java.util.Calendar;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class AlarmInfoActivity extends BaseActivity {

    /**
     * Only the back icon is handled; it finishes without setting a result.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                AlarmInfoActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarminfo);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        ImageView backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        TextView titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Message_Detail);

        Intent intent = getIntent();
        TextView contentView = (TextView) findViewById(R.id.txtTZNR);
        // A missing notifycontent extra leaves the text view empty.
        contentView.setText(intent.getStringExtra("notifycontent"));

        TextView dateView = (TextView) findViewById(R.id.txtTXSJ);
        // Shows when this screen was created, formatted yyyy-MM-dd HH:mm:ss, not a time taken from
        // the intent.
        dateView.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
    }

}
