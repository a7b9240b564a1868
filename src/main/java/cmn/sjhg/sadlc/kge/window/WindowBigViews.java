/*
 * Builds, entirely in code, a floating recommendation panel: a title bar with a close icon, a bar
 * with a marquee text line and a "GO" button, and a four-column grid of app icons. The data comes
 * from static lists on MyWindowManager, which initData copies into fields before init builds the
 * views. Grid positions list the ad models first, then the local APK entries. Clicking an ad item
 * or GO launches the app if it is installed, installs a matching downloaded APK if one exists, or
 * else starts a download. Closing hands control back to MyWindowManager to remove this view.
 */
package cmn.sjhg.sadlc.kge.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmn.sjhg.imageloader.ImageCache;
import cmn.sjhg.imageloader.loader.ImageFetcher;
import cmn.sjhg.imageloader.loader.ImageWorker;
import cmn.sjhg.sadlc.kge.entity.ApkInfos;
import cmn.sjhg.sadlc.kge.entity.ComeFrom;
import cmn.sjhg.sadlc.kge.entity.CountType;
import cmn.sjhg.sadlc.kge.entity.Model;
import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.entity.Type;
import cmn.sjhg.sadlc.kge.manager.download.DownloadResume;
import cmn.sjhg.sadlc.kge.utils.AppUtil;
import cmn.sjhg.sadlc.kge.utils.DensityUtil;
import cmn.sjhg.sadlc.kge.utils.FileUtil;
import cmn.sjhg.sadlc.kge.utils.ToastUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Root view of the large window; the constructor runs initData and then init, so every list read
 * while building views and handling clicks comes from that one snapshot.
 */
public class WindowBigViews extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Local APK entries that fill the grid after the ad models. May be null; the adapter then
     * shows ad models only.
     */
    private List<ApkInfos> appInfosList;
    /**
     * Ad models shown first in the grid. Element 0 also supplies the marquee text and is the
     * target of the GO button.
     */
    private List<Model> adIconModels;
    /**
     * File URLs whose download has been started from this window, so repeated taps on the same ad
     * do not start a second download. close empties it.
     */
    private Set<String> downloadingApk = new HashSet<>();
    private TextView go;
    private ImageView mDelete;
    /**
     * Static and written by every new instance, so these hold the values from the last window
     * built. They get the root layout-param size set in init, which is the MATCH_PARENT constant,
     * not a measured pixel size.
     */
    public static int viewWidth;
    public static int viewHeight;

    /**
     * initData must run before init: init reads adIconModels for the marquee text, and the adapter
     * and click listener built there read both lists.
     */
    public WindowBigViews(Context context) {
        super(context);
        mContext = context;
        initData();
        init();
    }

    /**
     * Builds the whole view tree once. The panel is a fixed box whose size is a fraction of the
     * screen's shorter side: a vertical LinearLayout holding the title bar, the hot bar and the
     * grid, placed inside a RelativeLayout.
     */
    private void init() {
        int width = 0;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Takes the shorter screen side so the panel fits in both orientations. For example,
        // 1080x1920 in either rotation gives width 1080.
        if(dm.widthPixels > dm.heightPixels){
            width = dm.heightPixels;
        }else{
            width = dm.widthPixels;
        }
        int screenWidth = DensityUtil.getScreenWidth(mContext);

        RelativeLayout parent = new RelativeLayout(mContext);
        // Panel size is 80% by 70% of the shorter side. With width 1080 that is (int)864.0 by
        // (int)756.0, so 864x756 px.
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams((int)(width * 0.8),(int)(width*0.7));

        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);

        // When the small window's params exist, the panel is centred vertically and docked to the
        // side the small window sits on. The right edge is chosen only when its x equals the full
        // screen width exactly; any other x docks it left. Without small-window params the panel
        // is centred.
        if(MyWindowManager.smallWindowParams!=null) {
            if (MyWindowManager.smallWindowParams.x == screenWidth) {
                parentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                parentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            parentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }else {
            parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        parentParams.leftMargin = DensityUtil.dip2px(mContext, 10);
        parentParams.rightMargin = DensityUtil.dip2px(mContext, 10);

        RelativeLayout titleLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40));
        titleLayout.setBackgroundColor(Color.GREEN);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        TextView title = new TextView(mContext);
        RelativeLayout.LayoutParams titlesParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setText("热门推荐");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        titlesParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titlesParams);

        mDelete = new ImageView(mContext);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20));
        FileUtil.setAssetsImgs(mContext, mDelete,
                "iVBORw0KGgoAAAANSUhEUgAAAC0AAAAtCAYAAAA6GuKaAAAABHNCSVQICAgIfAhkiAAAA19JREFUWIXlmc9r1FoUgL8ztk8pUppnu2jgJaMouLC6K4i79x91NeBeoav6H7kSwd1gBcEHj0mHuEhrZKj6tM0cF3MzLzOTZG4ymZbqB1lMknPvR+b+PBeuILJoAaq6BmwCDnATWAOuAavAGZAAX4FTIAaOReTrInXWklbVVeAvc63XKGIAHAFHInJWNbiStKquAHeB28BK1cpyOAf+Bf4RkXPbIGtpVd0GHgA3qrvN5T/gUEQ+2rw8V1pVW8AO4C0oZkOPkfyw7KVSadN2d4E/GxSbxyfgTVlbL5RW1T+Ax9TraIsyAF6LyI+8h628m6ZJ7HI5wph6d1X1Wt7DXGlGHc5ZmpIdjvGYYUbajBL+so0s8YzPBBPSZhzeKSsliiK/2+2+iON4pjBb4jje7na7L6Iosvk4O8ZrzPSXvgtcL4qOosjv9/vPkiS50+v1ntcRj+N4u9frPU+S5E6/339mIX7deM1Km+GtXRYdhuGeqq4DDIfDW1XFU+HhcHjL1LkehuGeRWjb+E1KM1pHrM6+/z+e5+23Wq2T9HcV8WlhgFardeJ53r6FdLrWyZUuxXGcj77vP60qXiTs+/5Tx3Gspu4ZabO8tBqTq4o3JAywbjzHX3qzQrC1eIPCKZtgpnFVfUSNBVGZFEDDwgCBiHRT6SfUXBTliYvIZ1PuRoPCAJ9E5FXaPNbqlpLXVFR1YwnCY89UeqFdSCqefuEsIvK5IWEwno1IXyAT0tb7szzSdp1tEimqulF3ys/hHBqQLuqI2aZSZ8ovYEK6Vh6iaMhrt9uddrvdqTvll/AtK33alHDa6epO+XM4zUrP9PpFhNN7SxCPs9LHTQsvSfx4LC0iXxjtgBsVblh8YDwnlqZH86KCIOjUXUsUiQdB0LGUHvtNS5cmA13XPRCRQVXhInERGbiue2ARepaVnkjWqOp94F5ZdBRFfhiGe57n7dedmuM43g6CoOO67sHW1lbPIuSDiLwvkl4B/qZkc3sJfAdeZtNkE7txk259e9FWcziczuvNJGtMutXmL7sIAhEJp28WpcXeYQbySyQGDvMe5EqLSAK8wWLsXhIDRuneJO/hr5WfTjFp34dY5EUaYPGTgCxX6swly5U73cpypc4R8yg4sV0x17m5sie2J+lq7bfiJ7gjX5PXxjQdAAAAAElFTkSuQmCC");
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mDelete.setLayoutParams(deleteParams);
        mDelete.setOnClickListener(this);
        // The ids are set by hand because onClick tells the close icon (9) from GO (11) by id. Any
        // change must keep them distinct from each other and from the hot label's id (10).
        mDelete.setId(9);

        titleLayout.addView(title);
        titleLayout.addView(mDelete);
        titleLayout.setLayoutParams(titleParams);

        RelativeLayout hotBar = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams hotBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40));

        TextView hot = new TextView(mContext);
        RelativeLayout.LayoutParams hotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hot.setText("热");
        hot.setBackgroundColor(Color.RED);
        hot.setTextColor(Color.WHITE);
        hot.setTextSize(15);
        hotParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        hotParams.addRule(RelativeLayout.CENTER_VERTICAL);
        hotParams.leftMargin = DensityUtil.dip2px(mContext,10);
        hot.setLayoutParams(hotParams);
        // This id has to be set before descParams is built further down, because RIGHT_OF resolves
        // its anchor by this id.
        hot.setId(10);

        go = new TextView(mContext);
        RelativeLayout.LayoutParams goParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        go.setText("GO");
        go.setBackgroundColor(Color.GREEN);
        go.setTextColor(Color.WHITE);
        go.setTextSize(18);
        goParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        goParams.addRule(RelativeLayout.CENTER_VERTICAL);
        goParams.rightMargin = DensityUtil.dip2px(mContext,10);
        go.setLayoutParams(goParams);
        // As with the hot label, GO needs its id before the LEFT_OF rule below uses it. The same
        // id also selects the GO branch in onClick.
        go.setId(11);
        go.setOnClickListener(this);


        TextView desc = new TextView(mContext);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        desc.setText("\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d");
        desc.setTextColor(Color.BLACK);
        desc.setTextSize(20);
        // The description sits between the hot label and GO, so long text is clipped to the space
        // left between them rather than overlapping either one.
        descParams.addRule(RelativeLayout.RIGHT_OF, hot.getId());
        descParams.addRule(RelativeLayout.LEFT_OF, go.getId());
        descParams.addRule(RelativeLayout.CENTER_VERTICAL);
        descParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        descParams.rightMargin = DensityUtil.dip2px(mContext,5);
        descParams.leftMargin = DensityUtil.dip2px(mContext,5);
        // TextView marquee scrolling needs single-line mode and needs the view to be focused or
        // selected, so the view is also made focusable.
        desc.setSingleLine();
        desc.setFocusableInTouchMode(true);
        desc.setFocusable(true);
        desc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        desc.setLayoutParams(descParams);
        // Replaces the placeholder text set earlier. It uses the first ad model's description when
        // one exists, and empty text when the list is null or empty or the description is empty.
        if(adIconModels!=null&&adIconModels.size()>0){
            if(!TextUtils.isEmpty(adIconModels.get(0).getDesc())){
                desc.setText(adIconModels.get(0).getDesc());
            }else{
                desc.setText("");
            }
        }else {
            desc.setText("");
        }

        hotBar.addView(hot);
        hotBar.addView(go);
        hotBar.addView(desc);
        hotBar.setBackgroundColor(Color.WHITE);
        hotBar.setLayoutParams(hotBarParams);

        // Four columns that stretch to share the panel width, with 1 px gaps, so a cell's width
        // follows the panel width divided by four.
        GridView mUndownUnInstall = new GridView(mContext);
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mUndownUnInstall.setNumColumns(4);
        mUndownUnInstall.setHorizontalSpacing(1);
        mUndownUnInstall.setVerticalSpacing(1);
        mUndownUnInstall.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mUndownUnInstall.setBackgroundColor(Color.WHITE);
        gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gridParams.rightMargin = DensityUtil.dip2px(mContext,10);
        gridParams.leftMargin = DensityUtil.dip2px(mContext,10);
        mUndownUnInstall.setLayoutParams(gridParams);

        layout.addView(titleLayout);
        layout.addView(hotBar);
        layout.addView(mUndownUnInstall);
        layout.setLayoutParams(layoutParams);
        parent.addView(layout);
        parent.setLayoutParams(parentParams);
        addView(parent);

        // The root fills its parent. Its width and height are therefore the MATCH_PARENT constant,
        // and that constant is what the static fields copy next.
        LayoutParams parents = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parents.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(parents);
        viewHeight = this.getLayoutParams().height;
        viewWidth = this.getLayoutParams().width;
        MyAdapter adapter = new MyAdapter(mContext);
        mUndownUnInstall.setAdapter(adapter);
        // Position decides the source: indexes below adIconModels.size() are ads, and larger ones
        // index appInfosList after subtracting that size. With 3 ads, position 4 selects
        // appInfosList.get(1).
        mUndownUnInstall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position < adIconModels.size()) {
                    Model model = adIconModels.get(position);
                    if(model!=null) {
                        // A non-null launch intent means the package is installed, so it is opened
                        // directly. FLAG_ACTIVITY_NEW_TASK is needed because mContext is not
                        // necessarily an Activity.
                        Intent intentApk = mContext.getPackageManager().getLaunchIntentForPackage(model.getPkgName());
                        if (intentApk != null) {
                            intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intentApk);
                        } else {
                            // Before downloading, the APKs already on the device but not installed
                            // are scanned for the same package name, so an earlier download is
                            // installed instead of being fetched again.
                            boolean flag = true;
                            List<ApkInfos> appList = FileUtil.getUnInstallApks(mContext);
                            if (appList != null && appList.size() > 0) {
                                for (int i = 0; i < appList.size(); i++) {
                                    ApkInfos info = appList.get(i);
                                    if (info.getPackageName().equals(model.getPkgName())) {
                                        AppUtil.installOneApk(mContext, info);
                                        flag = false;
                                        // Returning here leaves the listener, so the flag check
                                        // below only runs when no matching APK was found. The
                                        // window also stays open on this path, since close is not
                                        // called.
                                        return;// 安装下载好的包结束
                                    }
                                }
                                if (flag) {
                                    downloadAPK(model);
                                }
                            } else {
                                downloadAPK(model);
                            }
                        }
                    }
                } else {
                    // A local APK entry: it is installed straight away and the window closes.
                    ApkInfos infos = appInfosList.get(position
                            - adIconModels.size());
                    AppUtil.installOneApk(mContext, infos);
                    close();
                }
            }

        });
    }

    /**
     * @param adModel
     *          广告实体类
     */
    private void downloadAPK(Model adModel) {
        // The ad's file URL is the dedup key. A second tap on the same ad before close empties the
        // set does nothing.
        String filePath = adModel.getFileUrl();
        if(!downloadingApk.contains(filePath)) {
            downloadingApk.add(filePath);
            // Starts the resumable download, tagged as coming from the window, then shows a 1500
            // ms toast and sends a CLICK count for the ad before closing.
            DownloadResume.initResumeDownload(mContext, adModel, ComeFrom.WINDOW);
            ToastUtils.makeText(mContext, "正在下载中......", 1500).show();
            RequestApi.dataCount(adModel, CountType.CLICK, Type.TS,ComeFrom.WINDOW);
            close();
        }
    }

    /**
     * Copies the static lists' references, not their contents. Later changes to those list objects
     * show up here; reassigning the statics does not.
     */
    private void initData() {
        appInfosList = MyWindowManager.appInfosList;
        adIconModels = MyWindowManager.adIconModels;
    }
    /**
     * Inner class, so it reads the enclosing window's lists directly. Its count and getView must
     * use the same split as the click listener: ads first, then APK entries.
     */
    public class MyAdapter extends BaseAdapter{
        private Context ctx;

        public MyAdapter(Context context) {
            ctx = context;
        }

        /**
         * Total cells are the ad count plus the APK count. For example, 3 ads and 5 APKs give 8
         * cells, and a null APK list gives just the ad count.
         */
        @Override
        public int getCount() {
            if(appInfosList==null){
                return adIconModels.size();
            }
            return adIconModels.size()+appInfosList.size();
        }

        /**
         * The click listener looks up data by position, so neither getItem nor getItemId is used
         * for lookup.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a fresh cell on every call without reusing convertView: a 50 dp square icon over
         * a 50 dp wide single-line name. Each call also creates a new ImageFetcher, which shares
         * the singleton ImageCache.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageWorker imageLoader = new ImageFetcher(mContext);
            imageLoader.setImageCache(ImageCache.getInstance(mContext));
            LinearLayout item = new LinearLayout(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            item.setOrientation(LinearLayout.VERTICAL);

            ImageView icon = new ImageView(mContext);
            AbsListView.LayoutParams iconParams = new AbsListView.LayoutParams(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50));
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setLayoutParams(iconParams);

            TextView name = new TextView(mContext);
            AbsListView.LayoutParams nameParams = new AbsListView.LayoutParams(DensityUtil.dip2px(mContext, 50), LayoutParams.WRAP_CONTENT);
            name.setSingleLine(true);
            name.setLayoutParams(nameParams);

            item.addView(icon);
            item.addView(name);
            item.setLayoutParams(params);

            // Ad cells load their logo through the image loader, passing an inline encoded image
            // as the third argument, and show the model's app name.
            if(position < adIconModels.size()){
                Model model = adIconModels.get(position);
                imageLoader.loadImage(model.getLogo(), icon,"iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAIAAABMXPacAAAAA3NCSVQICAjb4U/gAAAJ+UlEQVR4nO1d25ajKhAVUfESY9L5/z+aT5nEGGNUBDkPnM7KmgmoCGJ63A95aG25bC5VRVEFfv365WywB9d2Bf51bARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZXi2KzAKvu97ngchhBB63v91hhACABzHYYxRSvkfCSGUUkopIaTrOms1Ho2VEgAACL7x7HHJy893/niZEIK/wRgzVd0ZWBcBAIAwDMMwDIJAywc9z/M8L45jx3Ewxk3TNE2zKibWQkAQBFEUIYT4qmKoiCAI0jTFGD8eD4yxoYImwT4BYRgmSTK4zugCAAAhhBAihFRV1TTNMuWKYJOAKIqSJIEQWind87wsy3a7XVVVdV1bqYNji4AgCPb7va2ufwWEcL/fJ0lyu92sLEpLE+C6bpqmYRguXK4cEMLj8dg0TVmWfd8vWfSiBCCEsixT2GYZY13XUUr5LxdjXsV83/cdxwEAQAh93+e/UwsKwxAhVBRF27ZTa6iM5QhI05SLgyPBOx1j3LYtIUT+8isZzwXd8zyEUBAE48kAABwOh8fjUZbl+KrOwRIEQAizLOODdAx0CeyEEC7qTFUv4jj2fb8oiqeCbQ7GCfB9/3A4uO4oo1Nd11VVaW82Y6yu67quIYRJkkRRNPgvvu9/fX1dr1fT9gyzBARBcDgcBqc/76CqqkxvgJTS2+12v985DfKKua57PB6v16tR6cigNTQMw+PxONj7GOPz+byk+NH3fVmW5/N5sGcBAMfj0ajMZmoGhGGYZZn8HUppWZZLihx/lJ7nOUIoTVO5RsIbYkhnNkJAEASDvd+2bVEU1u1ibdtijLMsQwhJXsuyrO97E2uR/iWI77ryd8qyvF6v1nufgzF2vV4H5c7D4TBekBsPzQRwlVKy7jPGLpfL4/HQW+58PB6Py+UiGRN8P9BuPtFMgFzR7fv+crms9qCq67rL5SKRBQAAg0vrVOgkIE1TySSllF4ul0Gd1i4IIZfLRaKI+L6fpqnGErURgBCSWBr42F9AsZwPPlAk8yCOY/mOPQl6CHBdVzI3GWN5ni9sZZyDvu/zPJfsB1mWjdTtB6HnK7vdTrL053m+8pXnbxBC8jwXPQUA7HY7LQVpIIAf54qelmW52l1Xjq7rJLJpFEVaPAc0ECDZlNq2XaHEOR6Px0OiqGvZjecSEEWR6Dy97/uiKGZ+3zqKohDtXp7njTGsyjGXgCRJRI9ut9tKdN05YIzdbjfRU0nzR2IWAWEYijRDfpI15+PrAbcXvX0EIZxpK51FgEgSkI+aT4RkNs+cBOoEIIREw7+u64/QucaDUiryHeInz8pfVidAsv9UVaX82dVC0qg5W7EiAa7rimiv6/qDlN7x6PteNAkQQsqKseK/SXYec8M/iqLT6fT19aXLd3oqJE1T3oo1E4AxNrT6Z1m23+89z+MHPlY4oJSKxKFFCQAAiMzOhg5OEUKvLTRhlx8JUQMVHPE4VAgQjT7GmCEC/u5u13XnK0EKkLiLqU1KnQR0XWdC9RXd2phvBlAAd5h8+8g+AYZUX9FIhxBqPBgZD1EzFyLg9UbcHzBBAN91RU9FqjhCyNyVG1EzPc9T2AYm11LUsNe7ohohX+j5HbzX055XZ8imaUyYY7l//Nu+9n1/qu/Q5BkgIsDEqYtE3XviD6P8fr9/ds0Y7zw1iBqrMO0mEyCy/5ggII7jwUkdBMFTC/37xhm/c6G9YqLGKngNaZsBJtafkXIO3wlEgqmuw9tXiBq7BAEio4d2AqIoGmlg4TqayDFgprXyLUSNVbAIaSNAuwFu/H0m3u8SY4D2SSBqrE0C9KpgXLwZ//7r3vv2a3rVZpsEiKCXgKkOB4O7xaT7gYPQ2FgVRezt3zUuQa7rancE12s7EhGgoIitMWDTGOlTAVaMd4OYTICIfF2+ko7u5eIJAIAuDkTjQ2Fp0tZrusZskiTmItYkSaJloGis4eTaiNZ6XXUyeiVRl1OtRllcGwFaRtaYAGUzEYbh/KqukQAtl6cW2Ce1TAJRY5cgQOTpP58A13WXOWqfPwlEjVWwx0yuh6iM+ZK7CavZW8yfBKLGLkGAaAbMJ2DJKE4Sr/oxEP2vwkUgbQTwYElTv/aEUenzLZSvV0AIRSuYwqHI5FHAGCOEvB0CCCHl+zBVVX2KR6nIuE0IWUgREx17WvFRWB6iZqpFktBJgLJ32AdB4hVonwAeGUzhgx+EMAxFg2w5AiTeYf8CAW//ruwVqKiPiHxAgyBYQzhWQ4AQilRFZadYzQQ4azW7a4GkaUsT0Pe9yENvvDfDZ8F1XdH607at8oGgek9JAl7/yEkgURXnxP5WJ6BtW5Hp4+dNAtd1Ref+lNI5Xsmzuul+v7/9OwBAb1Qj60jTVDT8RZ0wErMIaJpGNAk0piGxjiAIRKs/pXTmpaC5C4XEgCN3lvoUAAD2+73o6Xz71VwC6rqWHNHYukqnEVmWiTQbQsj81BsatkpJVCN5ILn1Qx4eTkuIew0EYIwlA0EeSnHNkAdIrOtaSyBdPcLi/X6XWEKOx+NiSZJ0wfO84/EoesoYmyn8PKGHAHlwLB5z9oM0Ax64XiJBSMJoTS5Ly1ecofBwrut+fX19BAeDVZUHkptcnK4POUMBEiGEp9Np5WuR53mn00li0JWHUlSA5iEpj0jPB9dq92SetkQy9hlj2u+9aiaAZ0UYjEG+Qtk0juPBuO95nmu/Cqd/Ue667nq9Sl7glqIxuWWWAU9dJbH2cBhK6GNkV8QYD05VhNDpdLLuSDGyGkVRGErlY2pL5CYquSkCQng4HNq2Lcty+SB/EMI0TceMgKIozCVdNSiTNE3T9/3gUsOT3S2TxoqD3xcbTGPlfGc3MZrGyqxQiDHO83wwmRUAII7jKIqapjGRyO0JnshN4lryCr7rfnYiN8dxuq47n8+Hw2FMavgoiqIo0p57XCFTOiHker3+hFSGjuNQSs/n8/hknq+5x7uuG5PM8y14kALf94MgmCRx/bRknhxlWfKMXeMTm/Lc47vdbpl0ts63qvUz09k6jtO27e/fv3e73dRwbwAAvnoYjRNX1/X9fv/JCZ0dx+n7/na71XXNg4AuXLoIhJDb7WYl04edLuA7cxRFf4dYWhiU0qqq5p8sKsPmGOQ5fsMwTJJk+dnAcz2b07BGwv4iwCXOIAjiOJ4qriiAMYYxfjweRtWr8bBPAAfGGGOsILBPKkKveqEFayGA45l7nIs9HHNWJ0II/saq+v2JdRHwBGOsbVsuj/NQsZ7nQQj5L3/nlZinpkYpJYTwX7VbcwtjpQS8gmthH5oNbhAfcEr+s7ERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZbxHxII7RNTffwLAAAAAElFTkSuQmCC");
                name.setText(model.getAppName());
            }else{
                // The offset mirrors the click listener: the cell index minus the ad count gives
                // the APK entry's index.
                ApkInfos info = appInfosList.get(position-adIconModels.size());
                // The APK entry's own icon is used when it has one. Otherwise an inline encoded
                // image is loaded through FileUtil.setAssetsImgs.
                Drawable img = info.getIcon();
                if(img!=null){
                    icon.setImageDrawable(img);
                }else{
                    FileUtil.setAssetsImgs(ctx, icon,
                        "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAIAAABMXPacAAAAA3NCSVQICAjb4U/gAAAJ+UlEQVR4nO1d25ajKhAVUfESY9L5/z+aT5nEGGNUBDkPnM7KmgmoCGJ63A95aG25bC5VRVEFfv365WywB9d2Bf51bARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZXi2KzAKvu97ngchhBB63v91hhACABzHYYxRSvkfCSGUUkopIaTrOms1Ho2VEgAACL7x7HHJy893/niZEIK/wRgzVd0ZWBcBAIAwDMMwDIJAywc9z/M8L45jx3Ewxk3TNE2zKibWQkAQBFEUIYT4qmKoiCAI0jTFGD8eD4yxoYImwT4BYRgmSTK4zugCAAAhhBAihFRV1TTNMuWKYJOAKIqSJIEQWind87wsy3a7XVVVdV1bqYNji4AgCPb7va2ufwWEcL/fJ0lyu92sLEpLE+C6bpqmYRguXK4cEMLj8dg0TVmWfd8vWfSiBCCEsixT2GYZY13XUUr5LxdjXsV83/cdxwEAQAh93+e/UwsKwxAhVBRF27ZTa6iM5QhI05SLgyPBOx1j3LYtIUT+8isZzwXd8zyEUBAE48kAABwOh8fjUZbl+KrOwRIEQAizLOODdAx0CeyEEC7qTFUv4jj2fb8oiqeCbQ7GCfB9/3A4uO4oo1Nd11VVaW82Y6yu67quIYRJkkRRNPgvvu9/fX1dr1fT9gyzBARBcDgcBqc/76CqqkxvgJTS2+12v985DfKKua57PB6v16tR6cigNTQMw+PxONj7GOPz+byk+NH3fVmW5/N5sGcBAMfj0ajMZmoGhGGYZZn8HUppWZZLihx/lJ7nOUIoTVO5RsIbYkhnNkJAEASDvd+2bVEU1u1ibdtijLMsQwhJXsuyrO97E2uR/iWI77ryd8qyvF6v1nufgzF2vV4H5c7D4TBekBsPzQRwlVKy7jPGLpfL4/HQW+58PB6Py+UiGRN8P9BuPtFMgFzR7fv+crms9qCq67rL5SKRBQAAg0vrVOgkIE1TySSllF4ul0Gd1i4IIZfLRaKI+L6fpqnGErURgBCSWBr42F9AsZwPPlAk8yCOY/mOPQl6CHBdVzI3GWN5ni9sZZyDvu/zPJfsB1mWjdTtB6HnK7vdTrL053m+8pXnbxBC8jwXPQUA7HY7LQVpIIAf54qelmW52l1Xjq7rJLJpFEVaPAc0ECDZlNq2XaHEOR6Px0OiqGvZjecSEEWR6Dy97/uiKGZ+3zqKohDtXp7njTGsyjGXgCRJRI9ut9tKdN05YIzdbjfRU0nzR2IWAWEYijRDfpI15+PrAbcXvX0EIZxpK51FgEgSkI+aT4RkNs+cBOoEIIREw7+u64/QucaDUiryHeInz8pfVidAsv9UVaX82dVC0qg5W7EiAa7rimiv6/qDlN7x6PteNAkQQsqKseK/SXYec8M/iqLT6fT19aXLd3oqJE1T3oo1E4AxNrT6Z1m23+89z+MHPlY4oJSKxKFFCQAAiMzOhg5OEUKvLTRhlx8JUQMVHPE4VAgQjT7GmCEC/u5u13XnK0EKkLiLqU1KnQR0XWdC9RXd2phvBlAAd5h8+8g+AYZUX9FIhxBqPBgZD1EzFyLg9UbcHzBBAN91RU9FqjhCyNyVG1EzPc9T2AYm11LUsNe7ohohX+j5HbzX055XZ8imaUyYY7l//Nu+9n1/qu/Q5BkgIsDEqYtE3XviD6P8fr9/ds0Y7zw1iBqrMO0mEyCy/5ggII7jwUkdBMFTC/37xhm/c6G9YqLGKngNaZsBJtafkXIO3wlEgqmuw9tXiBq7BAEio4d2AqIoGmlg4TqayDFgprXyLUSNVbAIaSNAuwFu/H0m3u8SY4D2SSBqrE0C9KpgXLwZ//7r3vv2a3rVZpsEiKCXgKkOB4O7xaT7gYPQ2FgVRezt3zUuQa7rancE12s7EhGgoIitMWDTGOlTAVaMd4OYTICIfF2+ko7u5eIJAIAuDkTjQ2Fp0tZrusZskiTmItYkSaJloGis4eTaiNZ6XXUyeiVRl1OtRllcGwFaRtaYAGUzEYbh/KqukQAtl6cW2Ce1TAJRY5cgQOTpP58A13WXOWqfPwlEjVWwx0yuh6iM+ZK7CavZW8yfBKLGLkGAaAbMJ2DJKE4Sr/oxEP2vwkUgbQTwYElTv/aEUenzLZSvV0AIRSuYwqHI5FHAGCOEvB0CCCHl+zBVVX2KR6nIuE0IWUgREx17WvFRWB6iZqpFktBJgLJ32AdB4hVonwAeGUzhgx+EMAxFg2w5AiTeYf8CAW//ruwVqKiPiHxAgyBYQzhWQ4AQilRFZadYzQQ4azW7a4GkaUsT0Pe9yENvvDfDZ8F1XdH607at8oGgek9JAl7/yEkgURXnxP5WJ6BtW5Hp4+dNAtd1Ref+lNI5Xsmzuul+v7/9OwBAb1Qj60jTVDT8RZ0wErMIaJpGNAk0piGxjiAIRKs/pXTmpaC5C4XEgCN3lvoUAAD2+73o6Xz71VwC6rqWHNHYukqnEVmWiTQbQsj81BsatkpJVCN5ILn1Qx4eTkuIew0EYIwlA0EeSnHNkAdIrOtaSyBdPcLi/X6XWEKOx+NiSZJ0wfO84/EoesoYmyn8PKGHAHlwLB5z9oM0Ax64XiJBSMJoTS5Ly1ecofBwrut+fX19BAeDVZUHkptcnK4POUMBEiGEp9Np5WuR53mn00li0JWHUlSA5iEpj0jPB9dq92SetkQy9hlj2u+9aiaAZ0UYjEG+Qtk0juPBuO95nmu/Cqd/Ue667nq9Sl7glqIxuWWWAU9dJbH2cBhK6GNkV8QYD05VhNDpdLLuSDGyGkVRGErlY2pL5CYquSkCQng4HNq2Lcty+SB/EMI0TceMgKIozCVdNSiTNE3T9/3gUsOT3S2TxoqD3xcbTGPlfGc3MZrGyqxQiDHO83wwmRUAII7jKIqapjGRyO0JnshN4lryCr7rfnYiN8dxuq47n8+Hw2FMavgoiqIo0p57XCFTOiHker3+hFSGjuNQSs/n8/hknq+5x7uuG5PM8y14kALf94MgmCRx/bRknhxlWfKMXeMTm/Lc47vdbpl0ts63qvUz09k6jtO27e/fv3e73dRwbwAAvnoYjRNX1/X9fv/JCZ0dx+n7/na71XXNg4AuXLoIhJDb7WYl04edLuA7cxRFf4dYWhiU0qqq5p8sKsPmGOQ5fsMwTJJk+dnAcz2b07BGwv4iwCXOIAjiOJ4qriiAMYYxfjweRtWr8bBPAAfGGGOsILBPKkKveqEFayGA45l7nIs9HHNWJ0II/saq+v2JdRHwBGOsbVsuj/NQsZ7nQQj5L3/nlZinpkYpJYTwX7VbcwtjpQS8gmthH5oNbhAfcEr+s7ERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZbxHxII7RNTffwLAAAAAElFTkSuQmCC");
                }
                name.setText(info.getAppName());
            }

            return item;
        }

    }
    /**
     * Shared exit path for the close icon, GO and download. Clearing the set means the download
     * dedup only lasts for the life of this window.
     */
    private void close() {
        if(downloadingApk!=null){
            downloadingApk.clear();
        }
        // The big window is removed through MyWindowManager first, then
        // MyWindowManager.cSmallWindow is called with the same context.
        MyWindowManager.removeBigWindow(mContext);
        MyWindowManager.cSmallWindow(mContext);
    }

    @Override
    public void onClick(View v) {
        // The id comparison works because only GO and the close icon register this listener, with
        // ids 11 and 9.
        int id = v.getId();
        if(id == go.getId()){
            // GO always targets the first ad model and does nothing but close when there are no
            // ads.
            Model model = adIconModels != null && adIconModels.size() > 0 ? adIconModels.get(0) : null;
            if(model!=null) {
                Intent intentApk = mContext.getPackageManager().getLaunchIntentForPackage(model.getPkgName());
                if (intentApk != null) {
                    intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intentApk);
                    // Launching an installed app returns early, so the window stays open on this
                    // path only.
                    return;
                } else {
                    boolean flag = true;
                    List<ApkInfos> appList = FileUtil.getUnInstallApks(mContext);
                    if (appList != null && appList.size() > 0) {
                        for (int i = 0; i < appList.size(); i++) {
                            ApkInfos info = appList.get(i);
                            if (info.getPackageName().equals(model.getPkgName())) {
                                AppUtil.installOneApk(mContext, info);
                                flag = false;
                                // Unlike the grid listener, this breaks out of the loop instead of
                                // returning, so the window still closes after the install.
                                break;// 安装下载好的包结束
                            }
                        }
                        if (flag) {
                            downloadAPK(model);
                        }
                    } else {
                        downloadAPK(model);
                    }
                }
            }
            // Reached after an install, after a download (where downloadAPK has already called
            // close), or when there is no ad. Either way the window is closed.
            close();
        }else if(id==mDelete.getId()){
            close();
        }
    }
}
