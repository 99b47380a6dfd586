/*
 * Shows a local PDF named by the sPDFAddress extra one page at a time, as a bitmap in a zoomable
 * image with previous/next buttons and a page counter. onCreate opens the file and renderer,
 * showPage renders a page, updateControls refreshes buttons and counter, and onDestroy closes
 * everything. currentPage holds the single page the platform renderer allows open at once.
 */
package cn.lanroren.control.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.control.R;

import java.io.File;
import java.io.IOException;

public class PdfRendererActivity extends Activity implements View.OnClickListener{
    private String pdfPath;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor fileDescriptor;

    private ZoomImageView pageImage;

    private ImageView closeImage;
    private TextView pageNumberText;
    private Button previousButton;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfrenderer);

        pdfPath = getIntent().getStringExtra("sPDFAddress");
        try {
            openDocument(this);
        }catch (IOException e){
            e.printStackTrace();

            // On a failed open a toast shows the exception and the activity finishes before any
            // view lookup, so the rest of onCreate runs only with a working renderer.
            Toast.makeText(this, "文件打开失败:"+e, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        pageImage = (ZoomImageView) findViewById(R.id.zoom_image_view);
        closeImage = (ImageView) findViewById(R.id.imgOpe);
        pageNumberText = (TextView) findViewById(R.id.txtPage);
        previousButton = (Button) findViewById(R.id.btnPrevious);
        nextButton = (Button) findViewById(R.id.btnNext);

        closeImage.setBackgroundResource(R.drawable.icon_popclose);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        showPage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            closeDocument();
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeDocument() throws IOException{
        // Closes in reverse order of opening: the page before its renderer, the descriptor last;
        // the null checks cover an open that failed after only the descriptor was created.
        if (null != currentPage){
            currentPage.close();
        }
        if (null != pdfRenderer){
            pdfRenderer.close();
        }
        if (null != fileDescriptor){
            fileDescriptor.close();
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openDocument(Context context) throws IOException{
        fileDescriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
        pdfRenderer = new PdfRenderer(fileDescriptor);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPage(int index){
        // Indexes past the last page are ignored; a negative index is not requested because
        // updateControls disables Previous on the first page.
        if (pdfRenderer.getPageCount()<=index){
            return;
        }
        if (null != currentPage){
            currentPage.close();
        }
        currentPage = pdfRenderer.openPage(index);

        // The bitmap matches the page size in points, so an A4 page of 595 x 842 gives a 595 x 842
        // ARGB_8888 bitmap of about 2 MB; a new bitmap is made on each page change.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(),
                currentPage.getHeight(),
                Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        pageImage.setImageBitmap(bitmap);
        updateControls();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateControls(){
        int index = currentPage.getIndex();
        int pageCount = pdfRenderer.getPageCount();

        previousButton.setEnabled(0!=index);
        // Example: on the third of five pages index is 2, both buttons are enabled and the counter
        // reads 3/5; on the fifth page index is 4 and Next is disabled.
        nextButton.setEnabled(index+1<pageCount);

        pageNumberText.setText((index+1) +"/"+ pageCount);
    }



    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        if (v.getId() == R.id.btnPrevious){
            showPage(currentPage.getIndex()-1);
        }else if (v.getId()==R.id.btnNext){
            showPage(currentPage.getIndex()+1);
        }else if (v.getId()==R.id.imgOpe){
            finish();
        }

    }
}
