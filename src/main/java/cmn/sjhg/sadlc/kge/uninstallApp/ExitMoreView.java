/*
 * Builds the exit screen: one auto-sliding GFlow gallery whose items are the given ads, in list
 * order. The slide runs only while the view is attached to a window. A tap launches the app when
 * the package manager has a launch intent for it. Otherwise it starts or resumes the APK download
 * through DownloadResume and reports a click with source EXIT.
 */
package cmn.sjhg.sadlc.kge.uninstallApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmn.sjhg.imageloader.ImageCache;
import cmn.sjhg.imageloader.loader.ImageFetcher;
import cmn.sjhg.imageloader.loader.ImageWorker;
import cmn.sjhg.sadlc.kge.entity.ComeFrom;
import cmn.sjhg.sadlc.kge.entity.CountType;
import cmn.sjhg.sadlc.kge.entity.Model;
import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.entity.Type;
import cmn.sjhg.sadlc.kge.manager.download.DownloadResume;
import cmn.sjhg.sadlc.kge.utils.DensityUtil;
import cmn.sjhg.sadlc.kge.view.gallery.GFlow;
import cmn.sjhg.sadlc.kge.view.gallery.OnPictureItemClickListener;

import java.util.List;

/**
 * The exit screen: a sliding gallery of ads. A tap opens an installed app, else downloads it.
 */
public class ExitMoreView extends RelativeLayout implements OnPictureItemClickListener {

    private Context mContext;
    /**
     * Stored as given; positions in the gallery index straight into this list.
     */
    private List<Model> models;
    private GFlow gallery;

    public ExitMoreView(Context context, List<Model> list) {
        super(context);
        mContext = context;
        models = list;
        gallery = new GFlow(context);
        gallery.setAdapter(new PictureAdapter());
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the same index PictureAdapter used to build the tapped item.
                ExitMoreView.this.onItemClick(models.get(position), position);
            }
        });
        addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting on attach and cancelling on detach keeps the auto-slide from running after the
        // view leaves its window.
        gallery.startAutoSlide();
    }

    @Override
    protected void onDetachedFromWindow() {
        gallery.cancelAutoSlide();
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(Model model, int position) {
        // Null when the package is not installed or has no launcher activity; both cases go to the
        // download branch.
        Intent intentApk = mContext.getPackageManager().getLaunchIntentForPackage(model.getPkgName());
        if (intentApk != null) {
            // NEW_TASK lets the launch start from a context that is not an Activity.
            intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intentApk);
        } else {
            // A repeat tap during a running download starts nothing new in DownloadResume but is
            // still counted as a click.
            DownloadResume.initResumeDownload(mContext, model, ComeFrom.EXIT);
            RequestApi.dataCount(model, CountType.CLICK, Type.get(model.getAdType()), ComeFrom.EXIT);
        }
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new item and ignores convertView. Each item also gets its own
            // ImageFetcher, while all of them share the one ImageCache.
            Model model = models.get(position);
            ImageWorker imageLoader = new ImageFetcher(mContext);
            imageLoader.setImageCache(ImageCache.getInstance(mContext));
            LinearLayout item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            ImageView picture = new ImageView(mContext);
            picture.setScaleType(ImageView.ScaleType.FIT_XY);
            picture.setBackgroundColor(Color.LTGRAY);
            // Uses the ad's picture, or its logo when imgUrl is empty. There is no placeholder, so
            // the light gray background shows until the image arrives.
            imageLoader.loadImage(TextUtils.isEmpty(model.getImgUrl()) ? model.getLogo() : model.getImgUrl(), picture, null);
            // 200 x 120 dp, for example 400 x 240 px at density 2.0.
            item.addView(picture, new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 200), DensityUtil.dip2px(mContext, 120)));
            TextView name = new TextView(mContext);
            name.setText(model.getAppName());
            name.setTextColor(Color.BLACK);
            item.addView(name);
            item.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            return item;
        }
    }
}
