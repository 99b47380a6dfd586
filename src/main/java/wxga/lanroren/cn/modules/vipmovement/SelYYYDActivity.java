/*
 * Lets the user pick one of three exercise modes and sends the choice back to the activity that
 * started it. The incoming intent supplies the current mode under "YDFS" and three target texts
 * under "BXMB", "PBMB" and "QXMB". The radio buttons' change listeners keep them mutually
 * exclusive and repaint each option's row. OK maps the checked button to a mode number and returns
 * it with result code 2; the close icon finishes without setting a result.
 */
package wxga.lanroren.cn.modules.vipmovement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 描述:   选择运动方式类
 */
public class SelYYYDActivity extends AppCompatActivity {

    /**
     * Row containers whose background marks the selected option; they are fields because the
     * checked-change listeners repaint them.
     */
    private RelativeLayout relRun, relStep, relBike;
    private RadioButton rdBtnBike, rdBtnRun, rdBtnStep;
    /**
     * Overwritten from the "YDFS" extra in initViews, so it holds the incoming mode until OK
     * recomputes it.
     */
    private int exerciseType = 1; //1:步行,2:跑步,3:骑行
    /**
     * Passed to setResult instead of RESULT_OK, so the calling activity must check for result code
     * 2 to read the choice.
     */
    private final int CHOOSSEEXERCISEDBACK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_yyyd);
        // Transparent, light-mode status bar styling is applied only when getSysType returns a
        // nonzero value.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initViews();
    }

    /**
     * 初始化界面
     **/
    private void initViews() {
        Intent reintent = getIntent();
        // A missing extra falls back to 1, the walking option.
        exerciseType = reintent.getIntExtra("YDFS", 1); //接收上个界面的值
        ImageView imgClose = (ImageView) findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        relRun = (RelativeLayout) findViewById(R.id.relL_run);
        relStep = (RelativeLayout) findViewById(R.id.relL_Step);
        relBike = (RelativeLayout) findViewById(R.id.relL_bike);
        TextView txt_Step_Target = (TextView) findViewById(R.id.txt_step_target);
        TextView txt_Run_Target = (TextView) findViewById(R.id.txt_run_target);
        TextView txt_Bike_Target = (TextView) findViewById(R.id.txt_bike_target);
        rdBtnBike = (RadioButton) findViewById(R.id.rdBtn_bike);
        rdBtnRun = (RadioButton) findViewById(R.id.rdBtn_run);
        rdBtnStep = (RadioButton) findViewById(R.id.rdBtn_step);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        // Checking one button unchecks the other two. Each of those unchecks fires that button's
        // own listener with isChecked false, which gives its row the unselected background, so
        // exactly one row stays highlighted.
        rdBtnBike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdBtnRun.setChecked(false);
                    rdBtnStep.setChecked(false);
                    relBike.setBackgroundResource(R.drawable.bg_vip_exercise_sel);
                } else {
                    relBike.setBackgroundResource(R.drawable.bg_vip_exercise_nosel);
                }

            }
        });
        rdBtnRun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    rdBtnBike.setChecked(false);
                    rdBtnStep.setChecked(false);
                    relRun.setBackgroundResource(R.drawable.bg_vip_exercise_sel);
                } else {

                    relRun.setBackgroundResource(R.drawable.bg_vip_exercise_nosel);
                }
            }
        });
        rdBtnStep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdBtnBike.setChecked(false);
                    rdBtnRun.setChecked(false);
                    relStep.setBackgroundResource(R.drawable.bg_vip_exercise_sel);

                } else {

                    relStep.setBackgroundResource(R.drawable.bg_vip_exercise_nosel);
                }
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons are tested in the order step, run, bike; if none is checked,
                // exerciseType keeps the value read from the intent.
                if (rdBtnStep.isChecked()) {
                    exerciseType = 1;
                } else if (rdBtnRun.isChecked()) {
                    exerciseType = 2;
                } else if (rdBtnBike.isChecked()) {
                    exerciseType = 3;
                }
                // Reuses the launching intent, so the target-text extras go back together with the
                // updated "YDFS".
                Intent intent = getIntent();
                intent.putExtra("YDFS", exerciseType);
                setResult(CHOOSSEEXERCISEDBACK, intent);
                finish();
            }
        });
        txt_Step_Target.setText(reintent.getStringExtra("BXMB"));
        txt_Run_Target.setText(reintent.getStringExtra("PBMB"));
        txt_Bike_Target.setText(reintent.getStringExtra("QXMB"));
        // Runs after the listeners are attached, so the preselection also paints the matching row.
        // For example, "YDFS" 3 checks the bike button and highlights relBike, while a value
        // outside 1 to 3 leaves every button unchecked.
        if (exerciseType == 1) {
            rdBtnStep.setChecked(true);
        } else if (exerciseType == 2) {
            rdBtnRun.setChecked(true);
        } else if (exerciseType == 3) {
            rdBtnBike.setChecked(true);
        }

    }

}
