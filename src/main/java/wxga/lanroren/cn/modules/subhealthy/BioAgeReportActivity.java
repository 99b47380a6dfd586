/*
 * Turns a report ID, received as the PGID string extra, into a request for that report. The
 * returned image URLs are handed to ViewIMGAty, and this screen closes once the viewer starts; it
 * sets no layout of its own. DownPDF and showPDF handle a PDF form of a report. DownPDF streams a
 * download into the report directory under a temporary name, reporting progress to progressDialog
 * when one is set. showPDF opens a file with whatever viewer the system offers.
 */
package wxga.lanroren.cn.modules.subhealthy;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.gallery.ViewIMGAty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;

/**
 * 生理年龄评估报告
 */
public class BioAgeReportActivity extends BaseActivity {

    //图片网络地址
    private List<String>imagePaths=new ArrayList<>();

    /**
     * Only DownPDF reads this, and it skips progress updates while the dialog is null.
     */
    private ProgressDialog progressDialog;
    //报告ID
    private int reportId = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接受值
        Intent intent=this.getIntent();
        // PGID arrives as a string and must parse as an integer; it replaces the default of 1.
        reportId=Integer.parseInt(intent.getStringExtra("PGID"));
        requestReport();
    }

    //获取生理评估报告
    private void requestReport()
    {
        SFAccessQueue.getInstance().setOnJsonCall(this, "method=3314&iLSID=" + reportId + "&guid=" + getGUID(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jReport = (JSONObject) data;
                handleReportResponse(jReport);
            }

            public void handleReportResponse(JSONObject jReport) {
                try {
                    // Up to four image fields are collected in order, PNG1 to PNG4, and absent
                    // ones are skipped. The array therefore holds zero to four URLs, and the
                    // viewer opens on the first.
                    Intent i = new Intent(BioAgeReportActivity.this, ViewIMGAty.class);
                    i.putExtra("Guid", getGUID());

                    //从JSON中取出报告图片
                    if(jReport.has("PNG1_FILE")){
                        imagePaths.add(jReport.getString("PNG1_FILE"));
                    }
                    if(jReport.has("PNG2_FILE")){
                        imagePaths.add(jReport.getString("PNG2_FILE"));
                    }
                    if(jReport.has("PNG3_FILE")){
                        imagePaths.add(jReport.getString("PNG3_FILE"));
                    }
                    if(jReport.has("PNG4_FILE")){
                        imagePaths.add(jReport.getString("PNG4_FILE"));
                    }
                    //打开查看图片的Activity
                    i.putExtra("UrlPath", imagePaths.toArray(new String[0]));
                    i.putExtra("ImageIndex", 0);
                    startActivity(i);
                    // Finishing here removes this screen, so leaving the viewer returns past it.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                toast(strMsg);
            }
        });
    }



    /**
     * 下载PDF文件
     */
    public void DownPDF(String urlPath) throws Exception {

        URL url = new URL(urlPath);
        // The .tmp suffix marks an incomplete download. For report 7 the file is 生理年龄评估7.pdf.tmp
        // until the rename drops the last extension.
        String fileName = getReportPath("生理年龄评估" + reportId + ".pdf.tmp");
        byte[] buffer = new byte[8192];
        int size;
        int totalSize = 0;
        HttpURLConnection httpConn = null;
        BufferedInputStream bin = null;
        BufferedOutputStream fout = null;
        try {
            httpConn = (HttpURLConnection) url.openConnection();
            String contentType = httpConn.getContentType();
            // Any other content type ends the method before a file is created.
            if (!contentType.toLowerCase().startsWith("application/pdf")) {
                return;
            }
            // 获取文件长度
            double total = httpConn.getContentLength();
            bin = new BufferedInputStream(httpConn.getInputStream());
            fout = new BufferedOutputStream(new FileOutputStream(fileName));
            while ((size = bin.read(buffer)) > -1) {
                fout.write(buffer, 0, size);
                // 跳转进度
                totalSize += size;
                // Progress is the share of the reported length: 4096 bytes of 8192 gives
                // floor(50.0) = 50.
                int completed = (int) Math.floor(totalSize / total * 100);
                if (progressDialog != null) {
                    progressDialog.setProgress(completed);
                }
            }
            // 改回正常名称
            File file = new File(fileName);
            // Cutting at the last dot removes only the .tmp suffix.
            file.renameTo(new File(fileName.substring(0, fileName.lastIndexOf("."))));

            fout.flush();
            fout.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The streams and the connection are closed here whether the copy finished, returned
            // early or failed.
            if (fout != null) {
                try { fout.close(); } catch (IOException ignored) { }
            }
            if (bin != null) {
                try { bin.close(); } catch (IOException ignored) { }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }
    /**
     * 显示pdf文件
     *
     * @param path 文件路径
     */
    public void showPDF(String path) {

        // 使用系统打开pdf，参数为路径名
        Uri pdfPath = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI is parsed from the given string as is, so the caller supplies its scheme.
        intent.setDataAndType(pdfPath, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // With no PDF viewer installed the exception is swallowed, and the screen finishes in
            // either case.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        finish();
    }

    /**
     * 获取下载路径
     *
     * @param file 文件名
     * @return 完整路径
     */
    private String getReportPath(String file) {
        // 如果不存在，进行创建
        File imgDir = new File(Constant.Report_ROOTDIR);
        // mkdirs creates any missing parent directories. The file name is appended to the root
        // constant directly, with no separator added.
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
        return Constant.Report_ROOTDIR + file;
    }
}
