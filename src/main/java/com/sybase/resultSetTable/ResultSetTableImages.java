package com.sybase.resultSetTable;

import java.awt.Image;

import com.sybase.util.ImageLoader;

/**
 *  <p>The images of the ResultSetTable's context menu: the 16x16 PNG files in
 *  the <code>images</code> folder next to this class.</p>
 */
class ResultSetTableImages {
	static Image getCopyRec() {
		return getImage("CopyRec");
	}

	static Image getCopyCell() {
		return getImage("CopyCell");
	}

	static Image getEditRec() {
		return getImage("EditRec");
	}

	static Image getAddRec() {
		return getImage("AddRec");
	}

	static Image getDeleteRec() {
		return getImage("DeleteRec");
	}

	static Image getUpdateRec() {
		return getImage("UpdateRec");
	}

	static Image getCancelRec() {
		return getImage("CancelRec");
	}

	private static Image getImage(String name) {
		return ImageLoader.getImage(ResultSetTableImages.class, "images/" + name, 16);
	}
}
