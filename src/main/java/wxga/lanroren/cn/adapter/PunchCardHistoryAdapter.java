/*
 * Binds a RecyclerView of punch-card history records of three kinds, each with its own layout and
 * view holder: diet entries, exercise entries and photo posts. `getItemViewType` turns each
 * model's `iType` into a view type. `onCreateViewHolder` inflates the matching layout, and
 * `onBindViewHolder` casts the model's `Value` to the matching record class to fill the row. Each
 * holder installs one click listener at creation. The listener reads the row's current labels and
 * the model at click time, serialises the record with Gson and opens a detail activity. The list
 * is shared by reference with the caller, so item counts and lookups reflect the caller's list.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.util.SFDateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.PunchCardHistoryModel;
import wxga.lanroren.cn.modules.punchcard.DietWordInfoActivity;
import wxga.lanroren.cn.modules.punchcard.ExerciseWordInfoActivity;
import wxga.lanroren.cn.modules.punchcard.PhotoPunchCardInfoActivity;

/**
 * 功    能：打卡历史记录数据适配器
 */

public class PunchCardHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mcontext;
    /**
     * The caller's list, held by reference; `getItemCount`, binding and the click handlers all
     * index into it.
     */
    private List<PunchCardHistoryModel> MyList = new ArrayList<>();
    /**
     * One Gson instance, reused by every holder's click listener to turn a record into the JSON
     * passed as an extra.
     */
    private Gson gson;

    /**
     * These three values are both the accepted `iType` codes and the view types used by
     * `onCreateViewHolder`.
     */
    private final int ssdkViewType = 0;
    private final int yddkViewType = 1;
    private final int pzdkViewType = 2;

    public PunchCardHistoryAdapter(Context context, List<PunchCardHistoryModel> list) {
        mcontext = context;
        MyList = list;
        gson = new Gson();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the model's `iType` unchanged when it is 0, 1 or 2, and -1 for any other code.
        if (MyList.get(position).iType == ssdkViewType) {
            return ssdkViewType;
        } else if (MyList.get(position).iType == yddkViewType) {
            return yddkViewType;
        } else if (MyList.get(position).iType == pzdkViewType) {
            return pzdkViewType;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // A view type chooses both the layout and the holder class. `onBindViewHolder` later tells
        // the kinds apart with `instanceof` on the holder.
        switch (viewType) {
            case ssdkViewType:
                View ssdkView = LayoutInflater.from(mcontext).inflate(R.layout.item_ssdk, parent, false);
                holder = new SsdkViewHolder(ssdkView);
                break;
            case yddkViewType:
                View yddkView = LayoutInflater.from(mcontext).inflate(R.layout.item_yddk, parent, false);
                holder = new YddkViewHolder(yddkView);
                break;
            case pzdkViewType:
                View pzdkView = LayoutInflater.from(mcontext).inflate(R.layout.item_pzdk, parent, false);
                holder = new PzdkViewHolder(pzdkView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SsdkViewHolder) {
            // The cast relies on a record of type 0 carrying a diet record in `Value`; a
            // mismatched `iType` would throw here.
            PunchCardHistoryModel.SSDK ssdk = (PunchCardHistoryModel.SSDK) MyList.get(position).Value;
            try {
                // The date label reads "今天" when the yyyy-MM-dd date is today, otherwise it is
                // reformatted to "MM月dd". A parse failure is printed and leaves the label's
                // previous text.
                if (SFDateUtil.isToday(ssdk.SSRQ, "yyyy-MM-dd"))
                    ((SsdkViewHolder) holder).txtDate.setText("今天");
                else
                    ((SsdkViewHolder) holder).txtDate.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(ssdk.SSRQ, "yyyy-MM-dd"), "MM月dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String _Name = "", _Amount = "";
            double _Calories = 0;
            // The row always has four food slots. Slots past the end of the list get empty name
            // and amount text, and background resource 0 clears the orange frame. This clearing is
            // needed because holders are recycled between rows.
            for (int i = 0; i < 4; i++) {
                _Name = (i >= ssdk.Value.size() ? "" : ssdk.Value.get(i).CPMC);
                _Amount = (i >= ssdk.Value.size() ? "" : ssdk.Value.get(i).SSSL + ssdk.Value.get(i).SLDW_Text);
                // Only the first four entries add to the total, which is rounded half-up to a
                // whole number. For example, 120.4 and 35.6 sum to 156.0 and show "156kcal"; 99.5
                // shows "100kcal".
                _Calories += (i >= ssdk.Value.size() ? 0 : ssdk.Value.get(i).SSRL);
                if (i == 0) {
                    ((SsdkViewHolder) holder).txtName1.setText(_Name);
                    ((SsdkViewHolder) holder).txtAmount1.setText(_Amount);
                    ((SsdkViewHolder) holder).layoutCp1.setBackgroundResource(i >= ssdk.Value.size() ? 0 : R.drawable.bg_frame_radius2_orange);
                } else if (i == 1) {
                    ((SsdkViewHolder) holder).txtName2.setText(_Name);
                    ((SsdkViewHolder) holder).txtAmount2.setText(_Amount);
                    ((SsdkViewHolder) holder).layoutCp2.setBackgroundResource(i >= ssdk.Value.size() ? 0 : R.drawable.bg_frame_radius2_orange);
                } else if (i == 2) {
                    ((SsdkViewHolder) holder).txtName3.setText(_Name);
                    ((SsdkViewHolder) holder).txtAmount3.setText(_Amount);
                    ((SsdkViewHolder) holder).layoutCp3.setBackgroundResource(i >= ssdk.Value.size() ? 0 : R.drawable.bg_frame_radius2_orange);
                } else if (i == 3) {
                    ((SsdkViewHolder) holder).txtName4.setText(_Name);
                    ((SsdkViewHolder) holder).txtAmount4.setText(_Amount);
                    ((SsdkViewHolder) holder).layoutCp4.setBackgroundResource(i >= ssdk.Value.size() ? 0 : R.drawable.bg_frame_radius2_orange);
                }
            }
            ((SsdkViewHolder) holder).txtCalories.setText(new BigDecimal(_Calories).setScale(0, BigDecimal.ROUND_HALF_UP) + "kcal");
        } else if (holder instanceof YddkViewHolder) {
            // Mirrors the diet branch for exercise records: date label, four slots, and a calorie
            // total taken from the first four entries.
            PunchCardHistoryModel.YDDK yddk = (PunchCardHistoryModel.YDDK) MyList.get(position).Value;
            try {
                if (SFDateUtil.isToday(yddk.YDRQ, "yyyy-MM-dd"))
                    ((YddkViewHolder) holder).txtDate.setText("今天");
                else
                    ((YddkViewHolder) holder).txtDate.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(yddk.YDRQ, "yyyy-MM-dd"), "MM月dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String _Name = "", _Amount = "";
            double _Calories = 0;
            for (int i = 0; i < 4; i++) {
                _Name = (i >= yddk.Value.size() ? "" : yddk.Value.get(i).YDMC);
                // Amount text joins the exercise quantity with its unit string directly, with no
                // space between them.
                _Amount = (i >= yddk.Value.size() ? "" : yddk.Value.get(i).YDSL + yddk.Value.get(i).SLDW);
                _Calories += (i >= yddk.Value.size() ? 0 : yddk.Value.get(i).YDRL);
                if (i == 0) {
                    ((YddkViewHolder) holder).txtName1.setText(_Name);
                    ((YddkViewHolder) holder).txtAmount1.setText(_Amount);
                    ((YddkViewHolder) holder).layoutYd1.setBackgroundResource(i >= yddk.Value.size() ? 0 : R.drawable.bg_frame_radius2_orange);
                } else if (i == 1) {
                    ((YddkViewHolder) holder).txtName2.setText(_Name);
                    ((YddkViewHolder) holder).txtAmount2.setText(_Amount);
                    ((YddkViewHolder) holder).layoutYd2.setBackgroundResource(i >= yddk.Value.size() ? 0 : R.drawable.bg_frame_radius2_orange);
                } else if (i == 2) {
                    ((YddkViewHolder) holder).txtName3.setText(_Name);
                    ((YddkViewHolder) holder).txtAmount3.setText(_Amount);
                    ((YddkViewHolder) holder).layoutYd3.setBackgroundResource(i >= yddk.Value.size() ? 0 : R.drawable.bg_frame_radius2_orange);
                } else if (i == 3) {
                    ((YddkViewHolder) holder).txtName4.setText(_Name);
                    ((YddkViewHolder) holder).txtAmount4.setText(_Amount);
                    ((YddkViewHolder) holder).layoutYd4.setBackgroundResource(i >= yddk.Value.size() ? 0 : R.drawable.bg_frame_radius2_orange);
                }
            }
            ((YddkViewHolder) holder).txtCalories.setText(new BigDecimal(_Calories).setScale(0, BigDecimal.ROUND_HALF_UP) + "kcal");
        } else if (holder instanceof PzdkViewHolder) {
            PunchCardHistoryModel.PZDK pzdk = (PunchCardHistoryModel.PZDK) MyList.get(position).Value;
            // A 10-character time is treated as a bare yyyy-MM-dd date, and the time label is
            // cleared. Any other length is parsed as yyyy-MM-dd HH:mm:ss, and the time shows as
            // HH:mm.
            if (pzdk.DKSJ.length() == 10) {
                try {
                    if (SFDateUtil.isToday(pzdk.DKSJ, "yyyy-MM-dd"))
                        ((PzdkViewHolder) holder).txtPzrq.setText("今天");
                    else
                        ((PzdkViewHolder) holder).txtPzrq.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(pzdk.DKSJ, "yyyy-MM-dd"), "MM月dd"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((PzdkViewHolder) holder).txtPzsj.setText("");
            } else {
                try {
                    // For today's check, the full timestamp is first reformatted to yyyy-MM-dd,
                    // because `isToday` is called with that pattern.
                    if (SFDateUtil.isToday(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(pzdk.DKSJ, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd"), "yyyy-MM-dd"))
                        ((PzdkViewHolder) holder).txtPzrq.setText("今天");
                    else
                        ((PzdkViewHolder) holder).txtPzrq.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(pzdk.DKSJ, "yyyy-MM-dd HH:mm:ss"), "MM月dd"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((PzdkViewHolder) holder).txtPzsj.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(pzdk.DKSJ, "yyyy-MM-dd HH:mm:ss"), "HH:mm"));
            }
            String imgURL = "";
            // The image strip is shown only when at least one image id exists. Up to three
            // thumbnails are loaded, one per slot.
            if (pzdk.TPList.size() > 0) {
                ((PzdkViewHolder) holder).layoutPztp.setVisibility(View.VISIBLE);
                for (int i = 0; i < 3; i++) {
                    // Each thumbnail URL is built from `Constant.Media_URL` with the image id and
                    // a `Thumb2` flag. Slots past the list's end get an empty string as the URL.
                    imgURL = (i >= pzdk.TPList.size() ? "" : Constant.Media_URL + "?id=" + pzdk.TPList.get(i) + "&Thumb2");
                    if (i == 0) {
                        // Glide is bound to the application context, so loads are not tied to an
                        // activity's lifecycle. `DiskCacheStrategy.RESULT` caches the decoded,
                        // transformed bitmap rather than the source.
                        Glide.with(mcontext.getApplicationContext()).load(imgURL)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(((PzdkViewHolder) holder).imgTp1);
                    } else if (i == 1) {
                        Glide.with(mcontext.getApplicationContext()).load(imgURL)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(((PzdkViewHolder) holder).imgTp2);
                    } else if (i == 2) {
                        Glide.with(mcontext.getApplicationContext()).load(imgURL)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(((PzdkViewHolder) holder).imgTp3);
                    }
                }
            } else
                ((PzdkViewHolder) holder).layoutPztp.setVisibility(View.GONE);
            // The text body is hidden when empty. Longer text is cut to its first 36 characters
            // plus "...", so a 40-character body shows 36 characters and the ellipsis.
            if (TextUtils.isEmpty(pzdk.WBNR))
                ((PzdkViewHolder) holder).txtWbnr.setVisibility(View.GONE);
            else {
                ((PzdkViewHolder) holder).txtWbnr.setVisibility(View.VISIBLE);
                ((PzdkViewHolder) holder).txtWbnr.setText(pzdk.WBNR.length() > 36 ? pzdk.WBNR.substring(0, 36) + "..." : pzdk.WBNR);
            }
            // The review line appears only when a review time exists. It reads reviewer, "于",
            // review time, then "进行点评".
            if (TextUtils.isEmpty(pzdk.DPSJ))
                ((PzdkViewHolder) holder).txtDkdp.setVisibility(View.GONE);
            else {
                ((PzdkViewHolder) holder).txtDkdp.setVisibility(View.VISIBLE);
                ((PzdkViewHolder) holder).txtDkdp.setText(pzdk.DPRY + "于" + pzdk.DPSJ + "进行点评");
            }
        }
    }

    @Override
    public int getItemCount() {
        return MyList.size();
    }

    class SsdkViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSsdk, layoutCp1, layoutCp2, layoutCp3, layoutCp4;
        private TextView txtDate, txtName1, txtAmount1, txtName2, txtAmount2, txtName3, txtAmount3, txtName4, txtAmount4, txtCalories;

        /**
         * Looks up every child view once per holder, so binding only sets text and visibility on
         * cached references.
         */
        SsdkViewHolder(View v) {
            super(v);
            layoutSsdk = (LinearLayout) v.findViewById(R.id.linearL_SSDK);
            layoutCp1 = (LinearLayout) v.findViewById(R.id.linearL_CP1);
            layoutCp2 = (LinearLayout) v.findViewById(R.id.linearL_CP2);
            layoutCp3 = (LinearLayout) v.findViewById(R.id.linearL_CP3);
            layoutCp4 = (LinearLayout) v.findViewById(R.id.linearL_CP4);

            txtDate = (TextView) v.findViewById(R.id.txt_SSRQ);
            txtName1 = (TextView) v.findViewById(R.id.txt_CPMC1);
            txtAmount1 = (TextView) v.findViewById(R.id.txt_SSSL1);
            txtName2 = (TextView) v.findViewById(R.id.txt_CPMC2);
            txtAmount2 = (TextView) v.findViewById(R.id.txt_SSSL2);
            txtName3 = (TextView) v.findViewById(R.id.txt_CPMC3);
            txtAmount3 = (TextView) v.findViewById(R.id.txt_SSSL3);
            txtName4 = (TextView) v.findViewById(R.id.txt_CPMC4);
            txtAmount4 = (TextView) v.findViewById(R.id.txt_SSSL4);
            txtCalories = (TextView) v.findViewById(R.id.txt_SSRL);

            // The listener is created once but reads the labels and the holder's position when
            // clicked, so it follows whatever row the holder is currently bound to. The date extra
            // is the displayed label and may therefore be "今天".
            layoutSsdk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, DietWordInfoActivity.class);
                    intent.putExtra("RQ", txtDate.getText().toString());
                    // The record sent is taken from one index below the holder's layout position,
                    // not from the position it was bound at.
                    intent.putExtra("SS", gson.toJson(MyList.get(getLayoutPosition() - 1).Value));
                    // Drops the last four characters, the "kcal" suffix added in binding, so
                    // "156kcal" is sent as "156".
                    intent.putExtra("RL", txtCalories.getText().toString().substring(0, txtCalories.getText().toString().length() - 4));
                    mcontext.startActivity(intent);
                }
            });
        }
    }

    class YddkViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutYddk, layoutYd1, layoutYd2, layoutYd3, layoutYd4;
        private TextView txtDate, txtName1, txtAmount1, txtName2, txtAmount2, txtName3, txtAmount3, txtName4, txtAmount4, txtCalories;


        YddkViewHolder(View v) {
            super(v);

            layoutYddk = (LinearLayout) v.findViewById(R.id.linearL_YDDK);
            layoutYd1 = (LinearLayout) v.findViewById(R.id.linearL_YD1);
            layoutYd2 = (LinearLayout) v.findViewById(R.id.linearL_YD2);
            layoutYd3 = (LinearLayout) v.findViewById(R.id.linearL_YD3);
            layoutYd4 = (LinearLayout) v.findViewById(R.id.linearL_YD4);

            txtDate = (TextView) v.findViewById(R.id.txt_YDRQ);
            txtName1 = (TextView) v.findViewById(R.id.txt_YDMC1);
            txtAmount1 = (TextView) v.findViewById(R.id.txt_YDSL1);
            txtName2 = (TextView) v.findViewById(R.id.txt_YDMC2);
            txtAmount2 = (TextView) v.findViewById(R.id.txt_YDSL2);
            txtName3 = (TextView) v.findViewById(R.id.txt_YDMC3);
            txtAmount3 = (TextView) v.findViewById(R.id.txt_YDSL3);
            txtName4 = (TextView) v.findViewById(R.id.txt_YDMC4);
            txtAmount4 = (TextView) v.findViewById(R.id.txt_YDSL4);
            txtCalories = (TextView) v.findViewById(R.id.txt_YDRL);

            // Same click flow as the diet holder, but it opens the exercise detail screen and
            // sends the record under "YD".
            layoutYddk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, ExerciseWordInfoActivity.class);
                    intent.putExtra("RQ", txtDate.getText().toString());
                    intent.putExtra("YD", gson.toJson(MyList.get(getLayoutPosition() - 1).Value));
                    intent.putExtra("RL", txtCalories.getText().toString().substring(0, txtCalories.getText().toString().length() - 4));
                    mcontext.startActivity(intent);
                }
            });
        }
    }

    class PzdkViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutPzdk, layoutPztp;
        private TextView txtPzrq, txtPzsj, txtWbnr, txtDkdp;
        private ImageView imgTp1, imgTp2, imgTp3;

        PzdkViewHolder(View v) {
            super(v);
            layoutPzdk = (LinearLayout) v.findViewById(R.id.linearL_PZDK);
            layoutPztp = (LinearLayout) v.findViewById(R.id.linearL_PZTP);
            txtPzrq = (TextView) v.findViewById(R.id.txt_PZRQ);
            txtPzsj = (TextView) v.findViewById(R.id.txt_PZSJ);
            txtWbnr = (TextView) v.findViewById(R.id.txt_WBNR);
            txtDkdp = (TextView) v.findViewById(R.id.txt_DKDP);
            imgTp1 = (ImageView) v.findViewById(R.id.imgTP1);
            imgTp2 = (ImageView) v.findViewById(R.id.imgTP2);
            imgTp3 = (ImageView) v.findViewById(R.id.imgTP3);
            // Sends both the date and time labels as shown. The time is empty for date-only
            // records, and the photo record is sent as JSON under "PZ".
            layoutPzdk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, PhotoPunchCardInfoActivity.class);
                    intent.putExtra("RQ", txtPzrq.getText().toString());
                    intent.putExtra("SJ", txtPzsj.getText().toString());
                    intent.putExtra("PZ", gson.toJson(MyList.get(getLayoutPosition() - 1).Value));
                    mcontext.startActivity(intent);
                }
            });
        }
    }
}
