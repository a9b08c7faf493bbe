/*
 * Shows a contact's avatar full screen from the VCardInfo passed under "vcard". It first puts the
 * small avatar in headImage, then lays a centred progress bar over the content. Next it either
 * shows a bundled image chosen by language, when the contact's JID is reported as departed, or
 * loads the picture from the headType path through ImageLoader. When the large image is ready, the
 * spinner and the small avatar are hidden. With no headType, only a toast is shown and the small
 * avatar stays.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;

import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import trace.ClickTracer;

public class PicturesViewActivity extends BaseActivity {
    public ImageButton backButton;

    public SubsamplingScaleImageView imageView;
    public ProgressBar progressBar;
    public ImageView headImage;

    public VCardInfo vcardInfo;


    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                PicturesViewActivity.this.finish();
            } finally {
                ClickTracer.exit();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title text is set only after this layout has been inflated.
        this.setContentView(R.layout.head_picturesview);

        initTopBar(getResources().getString(R.string.image));

        Intent intent = getIntent();
        intent.getStringExtra("JID");
        VCardInfo vcardInfo = intent.getParcelableExtra("vcard");
        this.vcardInfo = vcardInfo;

        // The views and the back listener are bound only inside loadPicture, so none of that
        // happens without a vcard.
        if (vcardInfo != null) {
            loadPicture();
        }
    }

    public final void loadPicture() {
        imageView = findViewById(R.id.jazzy_pager);
        headImage = findViewById(R.id.iv_head);
        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(backClickListener);
        // The small avatar shows the pin_person_nophoto_96 drawable when no picture is available.
        // It stays visible unless a large image replaces it.
        ImageUtils.loadAvatarOrDefault(context, vcardInfo.getJid(), vcardInfo.getHeadType(), headImage, R.drawable.pin_person_nophoto_96);
        // A null or empty headType means no picture: a toast is shown and no progress bar or large
        // image is created.
        if (TextUtils.isEmpty(vcardInfo.getHeadType())) {
            showToast(getResources().getString(R.string.load_pic_no_img));
        } else {
            // The spinner is built in code, centred inside its own full-screen RelativeLayout, and
            // added on top of the existing content with addContentView.
            progressBar = new ProgressBar(this);
            progressBar.setId(123);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar.setLayoutParams(lp);
            RelativeLayout layout = new RelativeLayout(this);
            layout.addView(progressBar);
            addContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // The departed check runs only for a non-null, non-empty JID. In that case the network
            // image is never requested.
            if (vcardInfo.getJid() != null && !vcardInfo.getJid().isEmpty() && SelranoUtil.isDeparted(context, vcardInfo.getJid())) {
                Bitmap bitmap;
                // The language type chooses the cn, tw, en or ja image. Any other value falls back
                // to the cn image.
                if (SelranoUtil.getLanguageType().equals("cn")) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leave_job_head_cn);
                } else if (SelranoUtil.getLanguageType().equals("tw")) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leave_job_head_tw);
                } else if (SelranoUtil.getLanguageType().equals("en")) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leave_job_head_en);
                } else if (SelranoUtil.getLanguageType().equals("ja")) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leave_job_head_ja);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leave_job_head_cn);
                }
                imageView.setImage(ImageSource.cachedBitmap(bitmap));
                progressBar.setVisibility(View.GONE);
                headImage.setVisibility(View.GONE);
            } else {
                // On failure, a toast is shown and the spinner is hidden, leaving the small avatar
                // in place. On success, the bitmap replaces both the spinner and the small avatar.
                ImageLoader.loadBitmap(this, SelranoUtil.compressImagePath(vcardInfo.getHeadType(), false), new ImageLoader.ImageCallback() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {
                        showToast(getResources().getString(R.string.load_pic_error));
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        imageView.setImage(ImageSource.cachedBitmap(bitmap));
                        progressBar.setVisibility(View.GONE);
                        headImage.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
