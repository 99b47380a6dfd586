/*
 * Shows the medical-advice menu, where the back arrow closes the screen and each of the three rows
 * opens WebViewActivity on a fixed address passed in the "url" extra. These rows call
 * startActivity directly rather than going through gotoActivityWithAuth, and no taps are logged.
 */
package wxga.lanroren.cn.modules.medical_advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;
import wxga.lanroren.cn.web.WebViewActivity;

public class MedicalAdviceActivity extends BaseActivity {
    private RelativeLayout microVisionLayout, commonDiseasesLayout, selfDiagnosisLayout;
    private TextView titleText;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicaladvice);

        // The title bar is made transparent only when getSysType returns a non-zero type, the same
        // check the other menu screens use.
        if (StatusBarUtil.getSysType(MedicalAdviceActivity.this)!= 0 ) {
            StatusBarUtil.transparencyBar(MedicalAdviceActivity.this, findViewById(R.id.relTitleLay), true);
        }
        initViews();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView)findViewById(R.id.txtTitle);
        titleText.setText(R.string.medical_advice);
        microVisionLayout = (RelativeLayout)findViewById(R.id.rlMedicalMicroVision);
        microVisionLayout.setOnClickListener(clickListener);
        commonDiseasesLayout = (RelativeLayout)findViewById(R.id.rlCommonDiseases);
        commonDiseasesLayout.setOnClickListener(clickListener);
        selfDiagnosisLayout = (RelativeLayout)findViewById(R.id.rlHealthSelfDiagnosis);
        selfDiagnosisLayout.setOnClickListener(clickListener);
    }



    /**
     * Only calls the superclass; this screen has nothing to refresh when it returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the view id of the tapped row; each web branch builds a new Intent whose only
     * extra is the page address under "url".
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                MedicalAdviceActivity.this.finish();
            } else if(view.getId() == R.id.rlMedicalMicroVision) {
                Intent intent = new Intent(MedicalAdviceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.mvyxws.com/");
                startActivity(intent);

            } else if(view.getId() == R.id.rlCommonDiseases) {
                Intent intent = new Intent(MedicalAdviceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://wx.wy.guahao.com/disease/more");
                startActivity(intent);
            }
            else if (view.getId() == R.id.rlHealthSelfDiagnosis) {
                Intent intent = new Intent(MedicalAdviceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://wx.wy.guahao.com/guide/body?isHealthTest=1");
                startActivity(intent);
            }
        }
    };
}
