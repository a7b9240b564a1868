package cmn.sjhg.sadlc.kge.view.gallery;

import cmn.sjhg.sadlc.kge.entity.Model;

/**
 * Callback for a tap on a carousel picture, given its Model and position.
 */
public interface OnPictureItemClickListener {

	void onItemClick(Model model, int position);
}
