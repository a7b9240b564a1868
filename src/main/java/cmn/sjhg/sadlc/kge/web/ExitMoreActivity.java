package cmn.sjhg.sadlc.kge.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import cmn.sjhg.sadlc.kge.entity.Model;
import cmn.sjhg.sadlc.kge.uninstallApp.ExitMoreView;

import java.util.List;

/**
 * Shows an ExitMoreView built from the Model list in the "data" extra, and finishes at once when
 * that list is null or empty.
 */
public class ExitMoreActivity extends Activity {

	private Activity mContext;

	private List<Model> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent it = getIntent();
		// getExtras returns null when the intent has no extras, so callers must always put "data".
		Bundle bundle = it.getExtras();
		list = (List<Model>) bundle.getSerializable("data");
		if (list != null && list.size() > 0) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			ExitMoreView v = new ExitMoreView(mContext, list);
			v.setLayoutParams(params);
			super.setContentView(v);
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
