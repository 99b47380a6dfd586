/*
 * Shows a swipeable gallery of images and PDFs passed in the intent as parallel arrays of local
 * paths, URLs and media ids, with a starting index. localPaths takes precedence over urlPaths both
 * for the page count and for each page's content. The inner adapter inflates one page per
 * position, loads images through Glide into a zoomable view, and for PDFs shows an icon plus a
 * read label whose click opens the file, downloading it into the cache first when only a URL is
 * known. A counter above the pager follows the selected page.
 */
package cn.lanroren.control.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class ViewIMGAty extends FragmentActivity  implements ViewPager.OnPageChangeListener {
    private ImagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView pageText;
    private String guid;
    /**
     * Computed in onCreate with the same rule as the adapter's getCount, so the counter's
     * denominator and the pager size agree.
     */
    int totalCount;

    /**
     * Parallel to urlPaths: mediaIds[i] names the cache file for urlPaths[i], so it needs an entry
     * at every position whose URL is opened as a PDF.
     */
    String[] mediaIds;
    String[] localPaths;
    String[] urlPaths;
    Handler handler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewimg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        guid = getIntent().getStringExtra("Guid");

        localPaths = getIntent().getStringArrayExtra("LocalPath");
        urlPaths = getIntent().getStringArrayExtra("UrlPath");
        mediaIds = getIntent().getStringArrayExtra("MediaID");
        // localPaths wins even when urlPaths is also given; with neither, the count is 0 and the
        // pager is empty.
        if(localPaths != null)
            totalCount = localPaths.length;
        else if (urlPaths != null)
            totalCount = urlPaths.length;
        else
            totalCount = 0;

        pageText = (TextView) findViewById(R.id.page_text);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new ImagePagerAdapter();

        viewPager.setAdapter(pagerAdapter);

        // ImageIndex is 0-based and the counter shows it plus one, so index 2 of 5 images reads
        // 3/5; the listener is added after setCurrentItem, so the counter is set directly here
        // instead of by onPageSelected.
        viewPager.setCurrentItem(getIntent().getIntExtra("ImageIndex", 0));
        viewPager.addOnPageChangeListener(this);
        pageText.setText(getIntent().getIntExtra("ImageIndex", 0) + 1 + "/" + totalCount);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed only when the adapter had pages, while onCreate adds it in every
        // case.
        if (pagerAdapter.getCount() > 0)
            viewPager.removeOnPageChangeListener(this);
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is 0-based, so the first page reads 1/totalCount.
        pageText.setText(position + 1 + "/" + totalCount);
    }

    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Must match the totalCount rule in onCreate; a local array takes precedence even if
            // it is shorter than the URL array.
            if(localPaths != null)
                return localPaths.length;
            else if (urlPaths != null)
                return urlPaths.length;
            else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough to match a key to its view.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without a parent; addView at the end of this method attaches it and
            // destroyItem detaches it.
            View view = LayoutInflater.from(ViewIMGAty.this).inflate(R.layout.zoomimg, null);

            final ZoomImageView zoomImg = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
            final TextView textread = (TextView) view.findViewById(R.id.txtRead);
            final ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.loading);

            // Branch order is a non-empty local path, then a non-empty URL, else a placeholder. An
            // empty local entry falls through to the URL at the same position, and a local entry
            // that is neither an image nor contains .pdf loads nothing and leaves the read label
            // as inflated.
            if(localPaths != null && !TextUtils.isEmpty(localPaths[position])) {
                if (SFBitMapUtil.IsImage(localPaths[position]))
                {
                    textread.setVisibility(View.GONE);
                    // Local images are decoded at most 900 x 900 with no disk cache, so the file
                    // is read again each time the page is instantiated; the progress bar tracks
                    // the load through the callbacks below.
                    Glide
                            .with(getApplicationContext())
                            .load(localPaths[position])
                            .asBitmap()
                            .placeholder(R.drawable.image_no)
                            .priority(Priority.IMMEDIATE)
                            .override(900, 900)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, GlideAnimation animation) {
                                    // The raw SimpleTarget passes an Object; the cast relies on
                                    // asBitmap above having made it a Bitmap.
                                    showBitmap((Bitmap)resource, animation);// as bitmap
                                }

                                @SuppressWarnings("unchecked")
                                public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation){
                                    loadingBar.setVisibility(View.GONE);
                                    zoomImg.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                    loadingBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    loadingBar.setVisibility(View.GONE);
                                    // Here the error image becomes the view's background, whereas
                                    // the URL branch sets it as the image bitmap.
                                    zoomImg.setBackgroundResource(R.drawable.image_error);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    super.onLoadCleared(placeholder);
                                    loadingBar.setVisibility(View.GONE);
                                }
                            });
                }
                else if(localPaths[position].contains(".pdf"))
                {
                    textread.setVisibility(View.VISIBLE);

                    Glide
                            .with(getApplicationContext())
                            .load(R.drawable.img_pdf)
                            .asBitmap()
                            .placeholder(R.drawable.img_pdf)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(zoomImg);
                }
            }
            else if(urlPaths != null && !TextUtils.isEmpty(urlPaths[position])) {
                // URLs use the same substring test, and a PDF URL is not fetched here; the file is
                // only requested when the read label is clicked.
                if(urlPaths[position].contains(".pdf"))
                {
                    textread.setVisibility(View.VISIBLE);


                    Glide
                            .with(getApplicationContext())
                            .load(R.drawable.img_pdf)
                            .asBitmap()
                            .placeholder(R.drawable.img_pdf)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(zoomImg);
                }
                else {
                    textread.setVisibility(View.GONE);
                    // Remote images load the same way as local ones, bounded to 900 x 900 with no
                    // disk cache.
                    Glide
                            .with(getApplicationContext())
                            .load(urlPaths[position])
                            .asBitmap()
                            .placeholder(R.drawable.image_no)
                            .priority(Priority.IMMEDIATE)
                            .override(900, 900)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, GlideAnimation animation) {
                                    showBitmap((Bitmap)resource, animation);// as bitmap
                                }

                                @SuppressWarnings("unchecked")
                                public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    loadingBar.setVisibility(View.GONE);
                                    zoomImg.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                    loadingBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    loadingBar.setVisibility(View.GONE);
                                    // The error image is decoded from resources on this thread and
                                    // shown as the image itself.
                                    zoomImg.setImageBitmap(BitmapFactory.decodeResource(ViewIMGAty.this.getResources(),
                                            R.drawable.image_error));
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    super.onLoadCleared(placeholder);
                                    loadingBar.setVisibility(View.GONE);
                                }
                            });
                }
            }
            else{
                textread.setVisibility(View.GONE);
                // Neither array has a usable entry at this position, so the page shows the
                // no-image drawable without the read label.
                Glide
                        .with(getApplicationContext())
                        .load(R.drawable.image_no)
                        .asBitmap()
                        .placeholder(R.drawable.image_no)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(zoomImg);
            }

            // The PDF branches above make this label visible; the handler picks the file with the
            // same local-then-URL order as the loading code.
            textread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(localPaths != null && !TextUtils.isEmpty(localPaths[position])) {
                        // A missing local file makes the click do nothing. On Lollipop and later
                        // the in-app PdfRendererActivity opens it, as PdfRenderer needs that API
                        // level; earlier versions hand it to any app registered for
                        // application/pdf, with a toast if none is found.
                        if( new File(localPaths[position]).exists()) {
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent openIntent = new Intent(ViewIMGAty.this, PdfRendererActivity.class);
                            openIntent.putExtra("sPDFAddress", localPaths[position]);
                            startActivity(openIntent);
                        }else{

                            Uri path = Uri.fromFile(new File(localPaths[position]));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(ViewIMGAty.this,"没有找到应用打开该类型的文件",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }}
                    else if(urlPaths != null && !TextUtils.isEmpty(urlPaths[position])) {
                        // For URL entries the PDF is looked for at Constant.CacheData joined
                        // directly with mediaIds[position]; if that file exists it opens exactly
                        // as a local file does.
                        if( new File(Constant.CacheData + mediaIds[position]).exists()) {
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent openIntent = new Intent(ViewIMGAty.this, PdfRendererActivity.class);
                                openIntent.putExtra("sPDFAddress", Constant.CacheData + mediaIds[position]);
                                startActivity(openIntent);
                            }else {
                                Uri path = Uri.fromFile(new File(Constant.CacheData + mediaIds[position]));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, "application/pdf");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(ViewIMGAty.this, "没有找到应用打开该类型的文件", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else{
                            // Otherwise the file is requested through SFAccessQueue with the cache
                            // directory, media id and URL; success opens the same cache path the
                            // exists check looked for, and failure shows the returned message as a
                            // toast.
                            SFAccessQueue.getInstance().setOnGetFile(ViewIMGAty.this, Constant.CacheData, mediaIds[position], urlPaths[position], true, true, new ISFDataListener<Object>() {
                                @Override
                                public void onSuccess(Object obj) {
                                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Intent intent = new Intent(ViewIMGAty.this,  PdfRendererActivity.class);
                                        intent.putExtra("sPDFAddress", Constant.CacheData + mediaIds[position]);
                                        startActivity(intent);
                                    }
                                    else
                                    {
                                        Uri path = Uri.fromFile(new File(Constant.CacheData + mediaIds[position]));
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(path, "application/pdf");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Toast.makeText(ViewIMGAty.this, "没有找到应用打开该类型的文件", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(int tag, String msg) {
                                    Toast.makeText(ViewIMGAty.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });

            // Adds the page to the container and returns the same view as the key that
            // isViewFromObject and destroyItem later receive.
            container.addView(view, 0);
            return view;
        }
    }

}
