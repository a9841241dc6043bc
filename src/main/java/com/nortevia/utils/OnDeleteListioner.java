/*
 * Callbacks for deleting list items by position, first asking whether deletion is allowed.
 */
package com.nortevia.utils;

public interface OnDeleteListioner {
	
	/**判断是否可删除
	 */
	boolean isCandelete(int pos);
	
	/**删除回调(删除页面实体的删除）
	 */
	void onDelete(int pos);
	
	/**删除回调
	 */
	void onBack();

}
