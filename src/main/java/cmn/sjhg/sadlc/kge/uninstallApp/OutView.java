/*
 * Builds the install window: a white vertical layout with a 40 dp green title bar, a close label
 * on its right, and a four-column grid of the APKs that FileUtil.getUnInstallApks found when the
 * view was built. Tapping a cell opens the system installer on that file, and the close label
 * hands removal to MyWindowManager. The list is read once, so installs or downloads made while the
 * window is open do not change the grid.
 */
package cmn.sjhg.sadlc.kge.uninstallApp;

import android.content.Context;
import android.graphics.Color;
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

import cmn.sjhg.sadlc.kge.entity.ApkInfos;
import cmn.sjhg.sadlc.kge.utils.AppUtil;
import cmn.sjhg.sadlc.kge.utils.DensityUtil;
import cmn.sjhg.sadlc.kge.utils.FileUtil;
import cmn.sjhg.sadlc.kge.window.MyWindowManager;

import java.util.List;

/**
 * The exit wall window: the APKs that were downloaded and not installed, each installed by a tap.
 */
public class OutView extends RelativeLayout {
    /**
     * Static and rewritten by each constructor from its own layout params, so they hold the last
     * OutView's values.
     */
    public static int viewWidth;
    public static int viewHeight;

    private Context mContext;
    private List<ApkInfos> appInfosList;

    public OutView(Context context) {
        super(context);
        mContext = context;
        // Loaded before the adapter is set, since getCount and getView read it; the folder scan
        // runs on the constructing thread.
        appInfosList = FileUtil.getUnInstallApks(context);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        RelativeLayout titleLayout = new RelativeLayout(mContext);
        titleLayout.setBackgroundColor(Color.GREEN);
        TextView title = new TextView(mContext);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setText("一键安装");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        titleLayout.addView(title, titleParams);

        TextView close = new TextView(mContext);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.rightMargin = DensityUtil.dip2px(mContext, 10);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.RED);
        close.setTextSize(18);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWindowManager.removeOutWindow(mContext);
            }
        });
        titleLayout.addView(close, closeParams);
        layout.addView(titleLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));

        GridView grid = new GridView(mContext);
        // Four columns stretched across the full width; each cell's content is 50 dp wide inside
        // its column.
        grid.setNumColumns(4);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new ApkAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes appInfosList, the same list ApkAdapter draws from, so the
                // tapped cell's file is the one installed.
                AppUtil.installOneApk(mContext, appInfosList.get(position));
            }
        });
        layout.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The params set here are the ones read back, so both sizes become
        // LayoutParams.MATCH_PARENT (-1), not measured pixels.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewHeight = this.getLayoutParams().height;
        viewWidth = this.getLayoutParams().width;
    }

    private class ApkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appInfosList.size();
        }

        @Override
        public Object getItem(int position) {
            return appInfosList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new cell on each call and ignores convertView.
            ApkInfos info = appInfosList.get(position);
            LinearLayout item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            ImageView icon = new ImageView(mContext);
            icon.setImageDrawable(info.getIcon());
            item.addView(icon, new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50)));
            TextView name = new TextView(mContext);
            // One line of text keeps long app names from making a cell taller than its row.
            name.setSingleLine(true);
            name.setTextColor(Color.BLACK);
            name.setText(info.getAppName());
            item.addView(name, new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), LayoutParams.WRAP_CONTENT));
            item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return item;
        }
    }
}
